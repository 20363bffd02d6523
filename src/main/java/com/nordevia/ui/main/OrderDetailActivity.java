/*
 * Shows one order passed in as a parcelable extra and lets the driver call the customer, preview
 * the route, start service or ask to reassign the order. onCreate reads the order, then initView
 * binds views and listeners and, only when an order was supplied, initData fills the text and
 * decides from the order's date and status whether the start button stays active. onClick
 * dispatches every tap. Reassignment passes a local count cap and time checks, may first refresh a
 * stored sign value, then posts to the server in applyGaoPai. Both route launchers check the four
 * coordinates before opening RouteActivity.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.DateUtil;
import com.cr.util.StringUtil;
import com.cr.widget.AlertMsgDialog;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.MyOrders;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.map.RouteActivity;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key under which callers put the MyOrders parcel that onCreate reads.
	 */
	public static String ORDER = "order";

	/**
	 * Null when the intent carried no order under ORDER; initData is skipped in that case.
	 */
	private MyOrders order;
	
	private TextView applyGaiPai,startService;
	
	private ImageView jieOrsong;
	
	private TextView customName,useTime,serviceType,airInfo,upAddress,downAddress,distance,orderPrice;
	
	/**
	 * Reassignment confirmation overlay. The applyGaiPai tap shows it; no, noGaoPai or a server
	 * reply hides it.
	 */
	private RelativeLayout cancleOrderTip;
	
	private TextView noGaoPai,yes,reassignment;
	
	/**
	 * Turns the request map into the single JSON string sent as the "data" parameter in
	 * applyGaoPai.
	 */
	Gson gson = new GsonBuilder().create();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
		order = (MyOrders) this.getIntent().getParcelableExtra(ORDER);
		
		initView();
		
	}
	
	private void initView(){
		findViewById(R.id.toBack).setOnClickListener(this);
		findViewById(R.id.cantactCustom).setOnClickListener(this);
		findViewById(R.id.applyGaiPai).setOnClickListener(this);
		findViewById(R.id.lookLine).setOnClickListener(this);
		findViewById(R.id.startService).setOnClickListener(this);
		
		jieOrsong = (ImageView) this.findViewById(R.id.jieOrsong);
		
		customName = (TextView) this.findViewById(R.id.customName);
		applyGaiPai = (TextView) this.findViewById(R.id.applyGaiPai);
		
		useTime = (TextView) this.findViewById(R.id.useTime);
		serviceType = (TextView) this.findViewById(R.id.serviceType);
		airInfo = (TextView) this.findViewById(R.id.airInfo);
		upAddress = (TextView) this.findViewById(R.id.upAddress);
		downAddress = (TextView) this.findViewById(R.id.downAddress);
		distance = (TextView) this.findViewById(R.id.distance);
		orderPrice = (TextView) this.findViewById(R.id.orderPrice);
		
		startService = (TextView) this.findViewById(R.id.startService);
		
		cancleOrderTip = (RelativeLayout) this.findViewById(R.id.cancleOrderTip);
		// Only the no button is wired here. yes and noGaoPai get their listeners when the overlay
		// is opened, so they do nothing before that.
		findViewById(R.id.no).setOnClickListener(this);
		noGaoPai = (TextView) this.findViewById(R.id.noGaoPai);
		yes = (TextView) this.findViewById(R.id.yes);
		reassignment = (TextView) this.findViewById(R.id.reassignment);
		if(order != null){
			initData();
		}
		
	}
	
	private void initData(){
		//patternType为1是预约接机，否则为预约送机
		if("1".equals(order.getPatternType())){
			jieOrsong.setImageResource(R.mipmap.jie);
			serviceType.setText("预约接机");
		}else{
			jieOrsong.setImageResource(R.mipmap.icon_send);
			serviceType.setText("预约送机");
		}
		
		//订单状态为1时才显示改派
		if("1".equals(order.getOrderStatus())){
		}else{
			// Any status other than "1" hides the reassign entry; status "1" leaves it as laid
			// out.
			applyGaiPai.setVisibility(View.GONE);
		} 
		
		//填充基本数据
		customName.setText(order.getCustomerName());
		useTime.setText(UIUtils.getOrderDetailTimeStyle(order.getUseTime()));
		airInfo.setText(order.getFilghtNumber()+UIUtils.getTime3(order.getUseTime()));
		orderPrice.setText(order.getPrice()+"元");
		upAddress.setText(order.getDuseLocationDetailAddress());
		downAddress.setText(order.getAuseLocationDetailAddress());
		// Integer division by 1000 truncates, so a discount field of 12750 metres shows as 12
		// kilometres. A non-numeric value makes parseInt throw.
		distance.setText("全程约"+Integer.parseInt(order.getDiscount())/1000+"公里");
		
		//根据订单时间，判断当前可操作与否
		if(DateUtil.getYYYYMMDD().equals(order.getUseTime().substring(0, 8))){
		//订单时间是今天
		if("1".equals(order.getOrderStatus())){
			// Reached when the first eight characters of useTime equal DateUtil.getYYYYMMDD(), so
			// the order is today. The button keeps its listener and only its text depends on
			// status.
			startService.setText("开始服务");
		}else{
			startService.setText("继续未完成订单");
		}
		startService.setBackgroundResource(R.drawable.look_goods_tag_orange);
		}else{
		//订单时间不是今天
			if(UIUtils.judageTime3(DateUtil.getTime(System.currentTimeMillis()), order.getUseTime())){
				// judageTime3 gets the current time formatted by DateUtil.getTime and the use
				// time. When it holds, the order counts as overdue and stays actionable.
				startService.setText("继续完成超时订单");
				startService.setBackgroundResource(R.drawable.look_goods_tag_orange);
			}else{
				// The offset 24*60*60*1000 is 86,400,000 ms, which fits in an int before it is
				// added to the long clock. The check tells whether the order comes before the day
				// after tomorrow.
				if(UIUtils.judageTimeTommrow(DateUtil.getTime(System.currentTimeMillis()+24*60*60*1000), order.getUseTime())){
				//小于后天
					if(DateUtil.getMore22(System.currentTimeMillis())){
						//已过22:00，可以操作明天的订单
						if("2".equals(order.getOrderStatus())||"3".equals(order.getOrderStatus())||"4".equals(order.getOrderStatus())){
							// After 22:00, statuses 2, 3 and 4 continue and status 1 starts. Any
							// other status leaves the button's text and background as laid out,
							// with the listener still attached.
							startService.setText("继续未完成服务");
							startService.setBackgroundResource(R.drawable.look_goods_tag_orange);
						}else if("1".equals(order.getOrderStatus())){
							startService.setText("开始服务");
							startService.setBackgroundResource(R.drawable.look_goods_tag_orange);
						}
					}else{
						//未到22:00，不能操作明天的订单
						startService.setText("今日22：00后才可操作明日定单");
						// With the listener removed the button stays inert, because nothing in
						// this class attaches it again.
						startService.setBackgroundResource(R.drawable.common_circle_background_gray2);
						startService.setOnClickListener(null);
					}
				}else{
					//大于等于后天
					startService.setText("开始服务");
					// Orders from the day after tomorrow on keep the start label but are greyed
					// and inert in the same way.
					startService.setBackgroundResource(R.drawable.common_circle_background_gray2);
					startService.setOnClickListener(null);
				}
			}
	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;
		case R.id.cantactCustom://联系客户
			String phone = order.getCustomerMobile();
			// From API 23 CALL_PHONE is a runtime permission. The call starts only if it is
			// already granted; otherwise only the request with code 1 is made.
			if(Build.VERSION.SDK_INT>=23){
				if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) { 
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
					startActivity(intent);
				}else{
					requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 1);
				}
			}else{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
			break;
		case R.id.applyGaiPai://改派
			// Each opening resets the confirm button, because a failed check below greys it,
			// changes its text and drops its listener.
			noGaoPai.setVisibility(View.VISIBLE);
		    yes.setOnClickListener(this);
			yes.setText("确定改派(20元/次)");
			yes.setBackgroundResource(R.drawable.look_goods_tag);
			noGaoPai.setOnClickListener(this);
			cancleOrderTip.setVisibility(View.VISIBLE);
			break;
		case R.id.lookLine://查看路线
			 startRouteAvtivity2();
			break;
		case R.id.startService://开始服务
			startRouteAvtivity(order);
			break;
		case R.id.no://关闭改派提示
			cancleOrderTip.setVisibility(View.GONE);
			break;
		case R.id.yes:
			 // Local cap on reassignments. A stored count of 4 still passes and, on success, 5 is
			 // saved, so the next attempt fails here. The count is read again at send time, not
			 // cached.
			 if(UserSPManager.getIntValueByKey("reassignmentNumber")<5){
				   // judageTwoTime compares the order's use time with now. Failing it disables the
				   // confirm button just as the cap does.
				   if(UIUtils.judageTwoTime(order.getUseTime(), System.currentTimeMillis())){
					   // If the stored singTime still passes juageSingTime, the saved sign is used
					   // directly. Otherwise SingUtil fetches a new one and the request runs only
					   // from its success callback; its failure callback does nothing.
					   if(UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"),System.currentTimeMillis())){
					   		applyGaoPai(order.getOrderId(),(UserSPManager.getIntValueByKey("reassignmentNumber")+1));
						}else{
							SingUtil.getSing(new SingUtil.GetSingInterface() {
								@Override
								public void sucess() {
									applyGaoPai(order.getOrderId(),(UserSPManager.getIntValueByKey("reassignmentNumber")+1));
								}
								@Override
								public void faild() {}
							});
					}
					   
				 }else{
					 yes.setText("条件不符，不能申请改派");
					 yes.setOnClickListener(null);
					 yes.setBackgroundResource(R.drawable.common_circle_background_gray2);
					 noGaoPai.setVisibility(View.GONE);
				 } 
			}else{
				yes.setText("条件不符，不能申请改派");
				 yes.setOnClickListener(null);
				 yes.setBackgroundResource(R.drawable.common_circle_background_gray2);
				 noGaoPai.setVisibility(View.GONE);
			} 
			break;
		case R.id.noGaoPai:
			cancleOrderTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created on the first request and reused afterwards; every reply path dismisses it.
	 */
	private LoadingProgressDialog dialog;
	
	/**
	 * Posts driverId, orderId and the stored sign as one JSON string under "data". number is the
	 * count to keep, written to preferences only when the server answers flag 1.
	 */
	private void applyGaoPai(final String orderId,final int number) {
		if (dialog == null) {
			dialog = LoadingProgressDialog.show(this, "正在加载...", true);
		} else {
			dialog.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("orderId", orderId);
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		String url = "http://203.0.113.10:8880/app/reassignmentOrder";
		HttpRequestUtil.requestFromURL(url, params.getRequestParams(),
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing or non-integer flag throws JSONException, which is only printed.
					// The dialog is still dismissed after the catch.
					int flag = response.getInt("flag");
					if(flag==1){
						UserSPManager.saveIntVlaueByKey("reassignmentNumber", number);
						OrderDetailActivity.this.cancleOrderTip.setVisibility(View.GONE);
						AlertMsgDialog.showDialog(OrderDetailActivity.this,"改派成功，系统已将订单分配给其他司机。",new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// On success this screen closes once the message is
										// acknowledged.
										closeActivity();
									}
								});
					}else{
						OrderDetailActivity.this.cancleOrderTip.setVisibility(View.GONE);
						AlertMsgDialog.showDialog(OrderDetailActivity.this,"改派失败，请检查网络情况，稍后重试。",null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			// The handler uses this overload for a JSON error body and the next one for a non-JSON
			// body; both show the same message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);	
				dialog.dismiss();
				AlertMsgDialog.showDialog(OrderDetailActivity.this,"改派失败，请检查网络情况，稍后重试。",null);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dialog.dismiss();
				AlertMsgDialog.showDialog(OrderDetailActivity.this,"改派失败，请检查网络情况，稍后重试。",null);
			}
		});
	}
	
	
	
	/**
	 * Unlike startRouteAvtivity2, this stores the coordinates and order id in preferences before
	 * launching and closes this screen afterwards. A null coordinate, or one StringUtil.isNotBlank
	 * rejects, stops it without any message.
	 */
	private void startRouteAvtivity(MyOrders myOrders) {
		String startJindDu = myOrders.getDuseLocationLongitude();
		String startWeidDu = myOrders.getDuseLocationLatitude();
		String endJindDu = myOrders.getAuseLocationLongitude();
		String endWeidDu = myOrders.getAuseLocationLatitude();
		String startAddress = myOrders.getDuseLocationDetailAddress();
		String endAddress = myOrders.getAuseLocationDetailAddress();
		String phone = myOrders.getCustomerMobile();
		String orderId = myOrders.getOrderId();
		if(startJindDu == null||!StringUtil.isNotBlank(startJindDu)){
			return;
		}
		if(startWeidDu == null||!StringUtil.isNotBlank(startWeidDu)){
			return;
		}
		if(endJindDu == null||!StringUtil.isNotBlank(endJindDu)){
			return;
		}
		if(endWeidDu == null||!StringUtil.isNotBlank(endWeidDu)){
			return;
		}
		
		UserSPManager.saveVlaueByKey(RouteActivity.START_JING_DU, startJindDu);
		UserSPManager.saveVlaueByKey(RouteActivity.START_WEI_DU, startWeidDu);
		UserSPManager.saveVlaueByKey(RouteActivity.END_JING_DU, endJindDu);
		UserSPManager.saveVlaueByKey(RouteActivity.END_WEI_DU, endWeidDu);
		UserSPManager.saveVlaueByKey(RouteActivity.ORDER_ID, orderId);
		Intent intent = new Intent();
		intent.setClass(this, RouteActivity.class);
		intent.putExtra(RouteActivity.START_JING_DU, startJindDu);
		intent.putExtra(RouteActivity.START_WEI_DU, startWeidDu);
		intent.putExtra(RouteActivity.END_JING_DU, endJindDu);
		intent.putExtra(RouteActivity.END_WEI_DU, endWeidDu);
		intent.putExtra(RouteActivity.ORDER_ID, orderId);
		intent.putExtra(RouteActivity.SYART_ADRESS, startAddress);
		intent.putExtra(RouteActivity.END_ADRESS, endAddress);
		intent.putExtra(RouteActivity.CUSTOM_PHONE,phone);
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing RouteActivity in the task forward
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
		this.closeActivity();
	}
	
	/**
	 * Route preview with the same checks and extras. Nothing is stored, "isJieDan" is set to
	 * "yes", and this screen stays open underneath.
	 */
	private void startRouteAvtivity2() {
		
		String startJindDu = order.getDuseLocationLongitude();
		String startWeidDu = order.getDuseLocationLatitude();
		String endJindDu = order.getAuseLocationLongitude();
		String endWeidDu = order.getAuseLocationLatitude();
		String startAddress = order.getDuseLocationDetailAddress();
		String endAddress = order.getAuseLocationDetailAddress();
		String orderId = order.getOrderId();
		String phone = order.getCustomerMobile();
		if(startJindDu == null||!StringUtil.isNotBlank(startJindDu)){
			return;
		}
		if(startWeidDu == null||!StringUtil.isNotBlank(startWeidDu)){
			return;
		}
		if(endJindDu == null||!StringUtil.isNotBlank(endJindDu)){
			return;
		}
		if(endWeidDu == null||!StringUtil.isNotBlank(endWeidDu)){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, RouteActivity.class);
		intent.putExtra(RouteActivity.START_JING_DU, startJindDu);
		intent.putExtra(RouteActivity.START_WEI_DU, startWeidDu);
		intent.putExtra(RouteActivity.END_JING_DU, endJindDu);
		intent.putExtra(RouteActivity.END_WEI_DU, endWeidDu);
		intent.putExtra(RouteActivity.ORDER_ID, orderId);
		intent.putExtra(RouteActivity.SYART_ADRESS, startAddress);
		intent.putExtra(RouteActivity.END_ADRESS, endAddress);
		intent.putExtra(RouteActivity.CUSTOM_PHONE,phone);
		intent.putExtra("isJieDan","yes");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	
	}

}
