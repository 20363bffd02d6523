/*
 * Shows a driver's income totals and a list of income and withdrawal entries, reloaded each time
 * the screen resumes. onResume uses the same sing freshness check and SingUtil.getSing fallback as
 * the orders screen before calling getData. getData posts sing and driverId through
 * CommonHttp.postAsync, naming getDataResult as the method that receives the result. On success
 * the result is parsed into a MyPerformanceModel, and inflateView fills the two totals and
 * attaches the list adapter. Each row branches on incomeType: "1" is an order entry, and any other
 * value is shown as a withdrawal.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.http.CommonHttp;
import com.nordevia.model.MyIncomeDetail;
import com.nordevia.model.MyPerformanceModel;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MyPerformanceActivity extends BaseActivity implements View.OnClickListener {
	private TextView todayIncome;
	private TextView income;
	private ListView incomeList;

	Gson gson = new GsonBuilder().create();
	MyPerformanceModel myPerformanceModel;
	/**
	 * The TypeToken gives gson the MyPerformanceModel type used in getDataResult.
	 */
	Type type = new TypeToken<MyPerformanceModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		initView();
	}

	private void initView() {
		TextView title = (TextView) MyPerformanceActivity.this.findViewById(R.id.title);
		title.setText("我的业绩");
		todayIncome = (TextView) MyPerformanceActivity.this.findViewById(R.id.todayIncome);
		income = (TextView) MyPerformanceActivity.this.findViewById(R.id.allIncome);
		incomeList = (ListView) MyPerformanceActivity.this.findViewById(R.id.incomeList);

		MyPerformanceActivity.this.findViewById(R.id.toBack).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis())) {
			getData();
		} else {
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

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		// Unlike the orders screen, driverId here is read from the stored "driverId" value rather
		// than from UserUtil.
		map.put("driverId", UserSPManager.getVlaueByKey("driverId"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", gson.toJson(map));
		// The result is delivered by name to getDataResult, so keep that string in step with the
		// method's name and parameter list.
		CommonHttp http = new CommonHttp(MyPerformanceActivity.this);
		// 结果通过方法名回调 getDataResult
		http.postAsync("http://203.0.113.10:8880/app/selectIncomeInfo", params, "getDataResult");
	}

	private void getDataResult(boolean flag, String msg, String resultData, String methodName) {
		// When flag is false nothing changes on screen and the previous model stays in place; msg
		// and methodName are not used.
		if (flag) {
			myPerformanceModel = gson.fromJson(resultData, type);
			inflateView();
		}
	}

	private void inflateView() {
		// The todayIncome view is filled from the model's toMonthIncome value, and the allIncome
		// view from dricverIncome.
		todayIncome.setText(myPerformanceModel.getToMonthIncome());
		income.setText(myPerformanceModel.getDricverIncome());
		incomeList.setAdapter(new MyAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;

		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is attached only after the model is parsed, so getCount always has a
			// model to read.
			return myPerformanceModel.getIncomeInfos().size();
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
				convertView = View.inflate(MyPerformanceActivity.this, R.layout.bill_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.stateImage = (ImageView) convertView.findViewById(R.id.stateImage);
				viewHolder.dingDanHao = (TextView) convertView.findViewById(R.id.dingDanHao);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				viewHolder.serviceTime = (TextView) convertView.findViewById(R.id.serviceTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyIncomeDetail inCome = myPerformanceModel.getIncomeInfos().get(position);
			// Order entries pick the jie icon when orderType is "1" and the send icon otherwise.
			if ("1".equals(inCome.getIncomeType())) {
				if ("1".equals(inCome.getOrderType())) {
					viewHolder.stateImage.setImageResource(R.mipmap.jie);
				} else {
					viewHolder.stateImage.setImageResource(R.mipmap.icon_send);
				}
				viewHolder.name.setText(inCome.getCustomerName());
				viewHolder.dingDanHao.setText("订单编号：" + inCome.getOrderId());
				// A leading "-" in the formatted price marks a deduction, shown as is with its
				// reassignment time. Otherwise a "+" is prepended, e.g. a formatted "15" shows as
				// "+15" with the service time.
				if ("-".equals(UIUtils.getPrice(inCome.getMoney()).substring(0, 1))) {
					viewHolder.money.setText(UIUtils.getPrice(inCome.getMoney()));
					viewHolder.serviceTime.setText("改派时间：" + inCome.getCreateTime());
					viewHolder.money.setTextColor(getResources().getColor(R.color.orange));
				} else {
					viewHolder.money.setText("+" + UIUtils.getPrice(inCome.getMoney()));
					viewHolder.serviceTime.setText("服务时间：" + inCome.getUseTime());
					viewHolder.money.setTextColor(getResources().getColor(R.color.orange));
				}
			} else {
				// Withdrawal rows put the withdrawal time in the name field and clear the order
				// and time fields, so a recycled order row's text does not remain; the amount is
				// coloured green.
				viewHolder.stateImage.setImageResource(R.mipmap.ti);
				viewHolder.name.setText("提现时间：" + inCome.getCreateTime());
				viewHolder.dingDanHao.setText("");
				viewHolder.serviceTime.setText("");
				viewHolder.money.setText(UIUtils.getPrice(inCome.getMoney()));
				viewHolder.money.setTextColor(getResources().getColor(R.color.money_green));
			}
			return convertView;
		}

	}

	/**
	 * Caches the bill row's child views in the row tag for reuse in getView.
	 */
	class ViewHolder {
		ImageView stateImage;
		TextView dingDanHao;
		TextView name;
		TextView money;
		TextView serviceTime;
	}
}
