/*
 * Follows an assigned order from its detail screen through the route screen's steps into fare
 * settlement, then checks the completion rules there. Orders come from the server stub, and each
 * result is checked in the stub's orders and locations tables, in UserSPManager, or in the intents
 * the screens start. Clock, last-known location and server address are set by the test before the
 * screens that read them, and the server property is set back to server.url() after each
 * unreachable stretch.
 */
package com.nordevia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cr.http.HttpRequestUtil;
import com.google.gson.Gson;
import com.nordevia.model.MyOrders;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.CarFareActivity;
import com.nordevia.ui.main.OrderDetailActivity;
import com.nordevia.ui.map.RouteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteFareTest extends OrdersBase {

	@Test
	public void serviceMovesTheOrderOnAndEndsInTheFareScreen() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		// The order is assigned to this driver for today at 11:00.
		String id = order(me, 0, "11:00");
		// The stub's row is turned into JSON and back into MyOrders, so the detail screen receives
		// the same object the app would parse.
		MyOrders order = new Gson().fromJson(new Gson().toJson(BackendServer.order(id)), MyOrders.class);
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra(OrderDetailActivity.ORDER, order));
		detail.findViewById(R.id.startService).performClick();
		// Starting service closes the detail screen and opens the route screen.
		assertTrue(detail.isFinishing());
		RouteActivity route = follow(detail, RouteActivity.class);
		// 约20.3公里 is the straight line between the two addresses' coordinates; about 20270 m, as
		// the fare intent carries, which getLength shows as 20.3.
		assertEquals("服务中|首都机场T3|建国路88号|直线距离 约20.3公里", text(route, R.id.title) + "|" + text(route, R.id.startAddress)
				+ "|" + text(route, R.id.endAddress) + "|" + text(route, R.id.distance));
		// Each tap advances the order one step, so the label must change before the next tap.
		for (String step : new String[] {"出发", "到达上车点", "乘客已上车"}) {
			// the button is hidden (with its layout text) until the order's status has come
			waitFor(() -> route.findViewById(R.id.nextStep).isShown() && step.equals(text(route, R.id.nextStep)));
			route.findViewById(R.id.nextStep).performClick();
		}
		waitFor(() -> "到达目的地".equals(text(route, R.id.nextStep)));
		// After the three steps the order is at status 4, and startTime was recorded at the last
		// of them.
		assertEquals("4", BackendServer.order(id).get("orderStatus"));
		assertTrue(System.currentTimeMillis() - UserSPManager.getLongValueByKey("startTime") < 10000);
		route.findViewById(R.id.nextStep).performClick();
		Intent fare = shadowOf(route).getNextStartedActivity();
		// The last step opens fare settlement with flag 1, the order id and the travelled distance
		// in meters, checked to within 100.
		assertEquals(CarFareActivity.class.getName() + " 1 " + id, fare.getComponent().getClassName() + " "
				+ fare.getStringExtra("flag") + " " + fare.getStringExtra("orderId"));
		assertEquals(20270, fare.getFloatExtra("distance", 0), 100);
	}

	@Test
	public void completingIsRefusedWithin30MinutesThenMarksTheOrderDoneAndReportsTheLocation() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		// The use time is 10:00 and the clock is set to 10:00, so completing falls inside the
		// 30-minute wait.
		String id = order(me, 0, "10:00", "orderStatus", 4);
		// startTime is 1800000 ms, that is 30 minutes, before now; this becomes the reported trip
		// length.
		UserSPManager.saveLongVlaueByKey("startTime", System.currentTimeMillis() - 1800000);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.47);
		here.setLatitude(39.91);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// the order not loaded (no network): neither completing nor calling, but a message
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		// Here the order's data cannot load, so completing and calling must do nothing but show
		// the network message.
		CarFareActivity unloaded = open(CarFareActivity.class, new Intent().putExtra("flag", "1").putExtra("orderId", id));
		unloaded.findViewById(R.id.completeService).performClick();
		unloaded.findViewById(R.id.callCK).performClick();
		waitForToast("网络故障，请检查您的网络连接");
		assertFalse(unloaded.findViewById(R.id.imporTantTip).isShown());
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		// The distance extra, 20270 m, is what completion stores as distanceLength.
		CarFareActivity fare = open(CarFareActivity.class, new Intent().putExtra("flag", "1").putExtra("orderId", id)
				.putExtra("distance", 20270f));
		// The order number is filled only once the order has loaded.
		waitFor(() -> text(fare, R.id.intentNumber).length() > 0);
		// Everything above the title and the line with the date of the use time are cut off, since
		// that date depends on the day the run happens.
		assertEquals("车费结算|王先生|CA1501 / 10:00抵达|首都机场T3|建国路88号|订单编号：" + id + "|¥128.00|支付状态：未支付|完成服务",
				screenText(fare.getWindow().getDecorView()).trim().replace('\n', '|').replaceAll("^.*?车费结算", "车费结算")
						.replaceAll("\\|\\d+月\\d+日 10:00", ""));
		fare.findViewById(R.id.completeService).performClick();
		// Completing first asks for confirmation; confirming then applies the 30-minute rule and
		// leaves status 4.
		assertTrue(fare.findViewById(R.id.imporTantTip).isShown());
		fare.findViewById(R.id.toSee).performClick();
		assertEquals("注意：用车时间30分钟后才能完成订单！", text(fare, R.id.completeTip));
		assertEquals("4", BackendServer.order(id).get("orderStatus"));
		fare.findViewById(R.id.confirm).performClick();
		// an old sing is fetched again first; the rule holds on that path too
		UserSPManager.saveLongVlaueByKey("singTime", System.currentTimeMillis() - 7500000);
		fare.findViewById(R.id.completeService).performClick();
		fare.findViewById(R.id.toSee).performClick();
		// On this path the confirmation appears only after a request returns, so the test waits
		// for it.
		waitFor(() -> fare.findViewById(R.id.confirmGetMoney).isShown());
		assertEquals("注意：用车时间30分钟后才能完成订单！", text(fare, R.id.completeTip));
		assertEquals("4", BackendServer.order(id).get("orderStatus"));
		fare.findViewById(R.id.confirm).performClick();
		// At 10:31 the use time is 31 minutes past, beyond the 30-minute wait.
		setLocalTime(Calendar.TUESDAY, 10, 31);
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		fare.findViewById(R.id.completeService).performClick();
		fare.findViewById(R.id.toSee).performClick();
		// With the server unreachable the attempt fails and its dialog must close, leaving the
		// order unchanged.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		fare.findViewById(R.id.completeService).performClick();
		fare.findViewById(R.id.toSee).performClick();
		waitFor(() -> "本次行程已完成，请继续其他订单。".equals(text(fare, R.id.completeTip)));
		Map<String, String> done = BackendServer.order(id);
		// Status 5 with distanceLength 20270 from the extra; timeLength must be 1800 seconds, the
		// 30 minutes startTime was set back, within 10.
		assertEquals("5 20270", done.get("orderStatus") + " " + done.get("distanceLength"));
		assertEquals(1800, Integer.parseInt(done.get("timeLength")), 10);
		// The location report arrives separately, so the test waits for a row for this order; its
		// coordinates are the last known fix set above.
		waitFor(() -> BackendServer.table("locations").stream().anyMatch(l -> id.equals(l.get("orderId"))));
		Map<String, String> report = BackendServer.table("locations").stream().filter(l -> id.equals(l.get("orderId"))).findFirst().get();
		assertEquals("116.47 39.91 50", report.get("duseLocationLongitude") + " " + report.get("duseLocationLatitude") + " "
				+ report.get("locationStatus"));
	}
}
