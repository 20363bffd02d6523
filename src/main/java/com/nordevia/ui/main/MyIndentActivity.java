/*
 * Shows the logged-in driver's orders in three tabs: pending, completed and cancelled. The orders
 * are fetched again every time the screen resumes. onResume checks the stored "singTime" with
 * UIUtils.juageSingTime. If that check passes, getData runs at once; otherwise SingUtil.getSing
 * runs first and getData follows only on its success callback. getData posts driverId and sing,
 * parses the response's "data" field into an OrdersModel and replaces the three list fields.
 * inflateView then rebinds the tab counts, adapters and item clicks. onClick switches which list
 * and underline is visible, and item clicks open CarFareActivity or OrderDetailActivity depending
 * on the list and the order's status.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Messages;
import com.nordevia.model.MyOrders;
import com.nordevia.model.OrdersModel;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The three list fields are written only by getData's success callback and read by the adapters
 * and item listeners at call time, so each index they use refers to whatever list the last load
 * stored.
 */
public class MyIndentActivity extends BaseActivity implements View.OnClickListener {
	private ListView indentInfoListYuyue;
	private ListView indentInfoListComplete;
	private ListView indentInfoListCancle;
	private TextView order;
	private TextView complete;
	private TextView cancle;
	private TextView line1;
	private TextView line2;
	private TextView line3;
	private LoadingProgressDialog dialog;
	/**
	 * Holds the last parsed response; after parsing, only its three lists are read.
	 */
	OrdersModel ordersModel;
	Gson gson = new GsonBuilder().create();
	/**
	 * The lists start empty so tab counts and adapters have something valid before the first load;
	 * getData replaces these references rather than filling them.
	 */
	List<MyOrders> yuyueList = new ArrayList<MyOrders>();
	List<MyOrders> completeList = new ArrayList<MyOrders>();
	List<MyOrders> cancleList = new ArrayList<MyOrders>();
	/**
	 * The TypeToken captures OrdersModel as a reflective Type for gson.fromJson in getData.
	 */
	Type yuyueType = new TypeToken<OrdersModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_indent);
		// initView only binds views and listeners; loading is left to onResume so data refreshes
		// each time the screen returns to the foreground.
		initView();
	}

	private void initView() {
		TextView title = (TextView) MyIndentActivity.this.findViewById(R.id.title);
		title.setText("我的订单");
		order = (TextView) this.findViewById(R.id.order);
		complete = (TextView) this.findViewById(R.id.complete);
		cancle = (TextView) this.findViewById(R.id.cancle);
		this.indentInfoListYuyue = (ListView) this.findViewById(R.id.indentInfoListYuyue);
		this.indentInfoListComplete = (ListView) this.findViewById(R.id.indentInfoListComplete);
		this.indentInfoListCancle = (ListView) this.findViewById(R.id.indentInfoListCancle);
		this.findViewById(R.id.orderIndent).setOnClickListener(this);
		this.findViewById(R.id.completeIndent).setOnClickListener(this);
		this.findViewById(R.id.cancleIndent).setOnClickListener(this);
		line1 = (TextView) this.findViewById(R.id.line1);
		line2 = (TextView) this.findViewById(R.id.line2);
		line3 = (TextView) this.findViewById(R.id.line3);

		this.findViewById(R.id.toBack).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A passing check means the stored sing is used as is; a failing check sends the flow
		// through SingUtil.getSing before any request is made.
		if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis())) {
			getData();
		} else {
			// On failure no request is sent and the lists keep their previous contents.
			SingUtil.getSing(new SingUtil.GetSingInterface() {

				@Override
				public void sucess() {
					getData();
				}

				@Override
				public void faild() {
					ToastUtil.shortShow("网络故障，请检查您的网络连接");
				}
			});
		}
	}

	/**
	 * 网络获取我的订单列表
	 */
	private void getData() {
		// The dialog is created once and reused, so repeated resumes show the same instance
		// instead of stacking new ones.
		if (dialog == null) {
			dialog = LoadingProgressDialog.show(this, "正在加载..", true);
		} else {
			dialog.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		EncryptRequestParams params = new EncryptRequestParams();
		// Both values go out as one JSON string under the single "data" parameter, not as separate
		// form fields.
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectOrders", params.getRequestParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// flag 1 means success; any other flag shows the server's "msg". A missing key
					// or unparsable JSON lands in the catch, and the lists keep their previous
					// contents.
					if (response.getInt("flag") == 1) {
						ordersModel = gson.fromJson(response.getString("data"), yuyueType);
						yuyueList = ordersModel.getWillOrders();
						completeList = ordersModel.getComplementsoOrders();
						cancleList = ordersModel.getCancelOrders();
						// Rebinding happens only after all three lists are replaced, so counts and
						// adapters stay in step.
						inflateView();
					} else {
						ToastUtil.shortShow(response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dismiss sits after the try/catch, so the dialog closes on success, on a
				// non-1 flag and on a parse error alike.
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// The two onFailure overloads cover error responses with a plain-text body and
				// with a JSON body; both behave the same.
				dialog.dismiss();
				ToastUtil.shortShow("网络故障，请检查您的网络连接");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog.dismiss();
				ToastUtil.shortShow("网络故障，请检查您的网络连接");
			}
		});
	}

	private void inflateView() {
		// Each label shows its list's size, e.g. three pending orders give a count of 3 in the
		// pending label.
		order.setText("预约订单（" + yuyueList.size() + ")");
		complete.setText("已完成订单（" + completeList.size() + ")");
		cancle.setText("取消订单（" + cancleList.size() + ")");
		// Fresh adapters are made on every load, so no notifyDataSetChanged is needed after the
		// list references change.
		indentInfoListYuyue.setAdapter(new YuYueAdapter());
		indentInfoListComplete.setAdapter(new CompleteAdapter());
		indentInfoListCancle.setAdapter(new CancleAdapter());

		indentInfoListYuyue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果 status 为 0 或者 orderStatus 为 5~7 的，进入费用页面
				if ("0".equals(yuyueList.get(position).getStatus()) || "6".equals(yuyueList.get(position).getOrderStatus()) || "7".equals(yuyueList.get(position).getOrderStatus())||"5".equals(yuyueList.get(position).getOrderStatus())) {
					Intent intent = new Intent();
					intent.setClass(MyIndentActivity.this, CarFareActivity.class);
					intent.putExtra("orderId", yuyueList.get(position).getOrderId());
					intent.putExtra("flag", "4");
					// REORDER_TO_FRONT brings an existing instance of the target forward instead
					// of stacking a new one; SINGLE_TOP reuses it when it is already on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentTo(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MyIndentActivity.this, OrderDetailActivity.class);
					intent.putExtra(OrderDetailActivity.ORDER, yuyueList.get(position));
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentTo(intent);
				}
				
				
			}
		});

		// Completed and cancelled orders both open the fare page with the whole MyOrders under
		// "orderModel" and flag "2", unlike the pending path, which sends only an orderId.
		indentInfoListComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyIndentActivity.this, CarFareActivity.class);
				intent.putExtra("orderModel", completeList.get(position));
				intent.putExtra("flag", "2");
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentTo(intent);
			}
		});

		indentInfoListCancle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyIndentActivity.this, CarFareActivity.class);
				intent.putExtra("orderModel", cancleList.get(position));
				intent.putExtra("flag", "2");
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentTo(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab branch makes exactly one list and one underline visible and colours only its
		// own label orange; the starting tab comes from the layout until a tab is tapped.
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;
		case R.id.completeIndent:
			indentInfoListYuyue.setVisibility(View.GONE);
			indentInfoListCancle.setVisibility(View.GONE);
			indentInfoListComplete.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			order.setTextColor(getResources().getColor(R.color.black));
			complete.setTextColor(getResources().getColor(R.color.orange));
			cancle.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.orderIndent:
			indentInfoListYuyue.setVisibility(View.VISIBLE);
			indentInfoListComplete.setVisibility(View.GONE);
			indentInfoListCancle.setVisibility(View.GONE);
			order.setTextColor(getResources().getColor(R.color.orange));
			complete.setTextColor(getResources().getColor(R.color.black));
			cancle.setTextColor(getResources().getColor(R.color.black));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			break;
		case R.id.cancleIndent:
			indentInfoListYuyue.setVisibility(View.GONE);
			indentInfoListComplete.setVisibility(View.GONE);
			indentInfoListCancle.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);
			order.setTextColor(getResources().getColor(R.color.black));
			complete.setTextColor(getResources().getColor(R.color.black));
			cancle.setTextColor(getResources().getColor(R.color.orange));
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById. All three
	 * adapters share it because they inflate the same row layout.
	 */
	class ViewHolder {
		ImageView jieSongImg;
		TextView clientName;
		TextView carFare;
		TextView indentState;
		TextView hangBan;
		LinearLayout hangBanParent;
	}

	/**
	 * Reads yuyueList by position on every call, so getCount and getView always match the list
	 * stored by the last load.
	 */
	class YuYueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return yuyueList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not used by the item listeners, which index the lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(MyIndentActivity.this, R.layout.my_task_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.clientName = (TextView) convertView.findViewById(R.id.clientName);
				viewHolder.hangBan = (TextView) convertView.findViewById(R.id.hangBan);
				viewHolder.carFare = (TextView) convertView.findViewById(R.id.carFare);
				viewHolder.indentState = (TextView) convertView.findViewById(R.id.indentState);
				viewHolder.jieSongImg = (ImageView) convertView.findViewById(R.id.jieSongImg);
				viewHolder.hangBanParent = (LinearLayout) convertView.findViewById(R.id.hangBanParent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// patternType "1" shows the jie icon and keeps the flight number visible. Any other
			// value shows the send icon and hides it.
			if ("1".equals(yuyueList.get(position).getPatternType())) {
				viewHolder.jieSongImg.setImageResource(R.mipmap.jie);
				viewHolder.hangBan.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jieSongImg.setImageResource(R.mipmap.icon_send);
				viewHolder.hangBan.setVisibility(View.GONE);
			}
			// A blank flight number falls back to Messages.NO_PLANE_INFO. The text is set even
			// when the view is hidden, so a recycled row never keeps another order's number.
			if (StringUtil.isNotBlank(yuyueList.get(position).getFilghtNumber())) {
				viewHolder.hangBan.setText(yuyueList.get(position).getFilghtNumber());
			} else {
				viewHolder.hangBan.setText(Messages.NO_PLANE_INFO);
			}
			viewHolder.clientName.setText(yuyueList.get(position).getCustomerName());
			// The use time goes through UIUtils.getTime before display, and the order id is shown
			// as the order number.
			viewHolder.carFare.setText("服务时间：" + UIUtils.getTime(yuyueList.get(position).getUseTime()));
			viewHolder.indentState.setText("订单编号：" + yuyueList.get(position).getOrderId());
			return convertView;
		}
	}

	class CompleteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return completeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(MyIndentActivity.this, R.layout.my_task_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.clientName = (TextView) convertView.findViewById(R.id.clientName);
				viewHolder.hangBan = (TextView) convertView.findViewById(R.id.hangBan);
				viewHolder.carFare = (TextView) convertView.findViewById(R.id.carFare);
				viewHolder.indentState = (TextView) convertView.findViewById(R.id.indentState);
				viewHolder.jieSongImg = (ImageView) convertView.findViewById(R.id.jieSongImg);
				viewHolder.hangBanParent = (LinearLayout) convertView.findViewById(R.id.hangBanParent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if ("1".equals(completeList.get(position).getPatternType())) {
				viewHolder.jieSongImg.setImageResource(R.mipmap.jie);
			} else {
				viewHolder.jieSongImg.setImageResource(R.mipmap.icon_send);
			}
			// Completed rows hide the whole flight container; each ListView recycles only its own
			// rows, so this never affects the pending list.
			viewHolder.hangBanParent.setVisibility(View.GONE);
			viewHolder.clientName.setText(completeList.get(position).getCustomerName());
			viewHolder.carFare.setText("服务时间：" + UIUtils.getTime(completeList.get(position).getUseTime()));
			viewHolder.indentState.setText("订单编号：" + completeList.get(position).getOrderId());
			return convertView;
		}
	}

	/**
	 * Mirrors CompleteAdapter but reads cancleList.
	 */
	class CancleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cancleList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(MyIndentActivity.this, R.layout.my_task_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.clientName = (TextView) convertView.findViewById(R.id.clientName);
				viewHolder.hangBan = (TextView) convertView.findViewById(R.id.hangBan);
				viewHolder.carFare = (TextView) convertView.findViewById(R.id.carFare);
				viewHolder.indentState = (TextView) convertView.findViewById(R.id.indentState);
				viewHolder.jieSongImg = (ImageView) convertView.findViewById(R.id.jieSongImg);
				viewHolder.hangBanParent = (LinearLayout) convertView.findViewById(R.id.hangBanParent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if ("1".equals(cancleList.get(position).getPatternType())) {
				viewHolder.jieSongImg.setImageResource(R.mipmap.jie);
			} else {
				viewHolder.jieSongImg.setImageResource(R.mipmap.icon_send);
			}
			// Cancelled rows hide the flight container for the same reason as completed ones.
			viewHolder.hangBanParent.setVisibility(View.GONE);
			viewHolder.clientName.setText(cancleList.get(position).getCustomerName());
			viewHolder.carFare.setText("服务时间：" + UIUtils.getTime(cancleList.get(position).getUseTime()));
			viewHolder.indentState.setText("订单编号：" + cancleList.get(position).getOrderId());
			return convertView;
		}
	}

}
