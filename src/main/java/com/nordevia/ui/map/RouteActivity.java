/*
 * Shows the pickup and destination addresses with the straight-line distance computed from
 * coordinates passed as string extras, and lets the driver call the customer. In service mode
 * (isJieDan not "yes") it fetches the order to learn its status. Each tap on nextStep then asks
 * the server to move the order one step, from status 1 up to 4, and the local status advances only
 * after the server agrees. At status 4 the tap opens CarFareActivity with the order id and
 * distance instead of posting again. Every request first makes sure a current sing exists through
 * withSing.
 */
package com.nordevia.ui.map;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.http.CommonHttp;
import com.nordevia.model.MyOrders;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.CarFareActivity;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 路线：上车点、目的地及两点直线距离；服务中按订单状态推进（2 出发、3 到达上车点、4 乘客已上车），到达目的地后去车费结算
 */
public class RouteActivity extends BaseActivity implements View.OnClickListener {
	public static final String START_JING_DU = "startJingDu";
	public static final String START_WEI_DU = "startWeiDu";
	public static final String END_JING_DU = "endJingDu";
	public static final String END_WEI_DU = "endWeiDu";
	public static final String ORDER_ID = "routeOrderId";
	public static final String SYART_ADRESS = "startAddress";
	public static final String END_ADRESS = "endAddress";
	public static final String CUSTOM_PHONE = "customPhone";

	/**
	 * The index is status minus 1: status 1 shows BUTTON_TEXT[0] and status 4 shows the last
	 * label.
	 */
	private static final String[] BUTTON_TEXT = {"出发", "到达上车点", "乘客已上车", "到达目的地"};
	private TextView nextStep;
	private String orderId;
	private String phone;
	/**
	 * Straight-line metres from Location.distanceBetween. The same value is used for display, for
	 * distanceLength in status updates, and for the fare page.
	 */
	private float distance;
	/** 订单当前状态 1-4 */
	private int status;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		Intent intent = getIntent();
		orderId = intent.getStringExtra(ORDER_ID);
		phone = intent.getStringExtra(CUSTOM_PHONE);
		float[] results = new float[1];
		// All four coordinate extras must be present as numeric strings, because parseDouble
		// throws on null or bad text. WEI_DU values go into the latitude parameters of
		// distanceBetween and JING_DU values into the longitude parameters.
		Location.distanceBetween(Double.parseDouble(intent.getStringExtra(START_WEI_DU)),
				Double.parseDouble(intent.getStringExtra(START_JING_DU)),
				Double.parseDouble(intent.getStringExtra(END_WEI_DU)),
				Double.parseDouble(intent.getStringExtra(END_JING_DU)), results);
		// results[0] holds the distance in metres. Later uses truncate it with (int), so 1234.9 is
		// shown and sent as 1234.
		distance = results[0];
		findViewById(R.id.toBack).setOnClickListener(this);
		findViewById(R.id.callCustom).setOnClickListener(this);
		nextStep = (TextView) findViewById(R.id.nextStep);
		nextStep.setOnClickListener(this);
		((TextView) findViewById(R.id.startAddress)).setText(intent.getStringExtra(SYART_ADRESS));
		((TextView) findViewById(R.id.endAddress)).setText(intent.getStringExtra(END_ADRESS));
		((TextView) findViewById(R.id.distance)).setText("直线距离 约" + UIUtils.getLength(String.valueOf((int) distance)) + "公里");
		TextView title = (TextView) findViewById(R.id.title);
		// In view-only mode no order is fetched, so status stays 0 and showStatus never makes
		// nextStep visible.
		if ("yes".equals(intent.getStringExtra("isJieDan"))) {
			title.setText("查看路线");
		} else {
			title.setText("服务中");
			withSing(new Runnable() {
				public void run() {
					// selectOrderDetail needs only orderId and sing, both added by post, so an
					// empty map is passed.
					post("selectOrderDetail", new HashMap<String, Object>(), "getOrderResult");
				}
			});
		}
	}

	/** sing 过期时先重新获取 */
	private void withSing(final Runnable request) {
		if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis())) {
			request.run();
		} else {
			SingUtil.getSing(new SingUtil.GetSingInterface() {
				@Override
				public void sucess() {
					request.run();
				}

				@Override
				public void faild() {
					// If the sing refresh fails, the request is dropped after a toast and no
					// result method runs.
					ToastUtil.shortShow("网络故障，请检查您的网络连接");
				}
			});
		}
	}

	private void post(String method, Map<String, Object> map, String resultMethod) {
		// post always adds orderId and sing to the caller's map, overwriting any keys with the
		// same names, then wraps the whole map as one JSON string under data.
		map.put("orderId", orderId);
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("data", gson.toJson(map));
		// resultMethod must name a (boolean, String, String, String) method declared in this
		// class, because CommonHttp finds it by reflection.
		new CommonHttp(this).postAsync("http://203.0.113.10:8880/app/" + method, jsonMap, resultMethod);
	}

	private void getOrderResult(boolean flag, String msg, String resultData, String methodName) {
		if (!flag) {
			ToastUtil.shortShow("获取订单失败，请稍后重试");
			return;
		}
		MyOrders order = gson.fromJson(resultData, MyOrders.class);
		// A null order or an unparsable orderStatus lands in the catch and sets status 0, which
		// hides nextStep.
		try {
			status = Integer.parseInt(order.getOrderStatus());
		} catch (Exception e) {
			status = 0;
		}
		showStatus();
	}

	/** 状态 1-4 时按钮推进订单，其它状态（已完成、已取消）不再推进 */
	private void showStatus() {
		if (status >= 1 && status <= 4) {
			nextStep.setText(BUTTON_TEXT[status - 1]);
			nextStep.setVisibility(View.VISIBLE);
		} else {
			nextStep.setVisibility(View.GONE);
		}
	}

	private void updateStatus() {
		withSing(new Runnable() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				// Requests the next status: for example, status 2 sends "3". The local status
				// changes only in updateStatusResult.
				map.put("orderStatus", String.valueOf(status + 1));
				map.put("distanceLength", String.valueOf((int) distance));
				map.put("timeLength", "0");
				post("updateOrdersStatus", map, "updateStatusResult");
			}
		});
	}

	private void updateStatusResult(boolean flag, String msg, String resultData, String methodName) {
		if (!flag) {
			ToastUtil.shortShow("操作失败，请稍后重试");
			return;
		}
		// Status advances only after the server confirms, so the button stays in step with the
		// server's order. On failure status is unchanged and the same step can be tried again.
		status++;
		if (status == 4) {
			// The move to status 4 stores the current time under startTime through UserSPManager.
			UserSPManager.saveLongVlaueByKey("startTime", System.currentTimeMillis());
		}
		showStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;
		case R.id.callCustom:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			break;
		case R.id.nextStep:
			// At status 4 the tap opens the fare page with flag "1" instead of posting another
			// status. This page then closes, so pressing back does not return to it.
			if (status == 4) {
				Intent intent = new Intent(this, CarFareActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("orderId", orderId);
				intent.putExtra("distance", distance);
				intentTo(intent);
				closeActivity();
			} else {
				updateStatus();
			}
			break;
		}
	}
}
