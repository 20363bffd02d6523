/*
 * Checks the order detail screen against the server stub. Opened from home, it must show the
 * order, place a call or ask for the call permission, open the route, and reassign the order
 * through a confirm dialog. The second test opens the screen straight from an order as the server
 * holds it. It walks the start-service button through day offsets, statuses and the 22:00
 * boundary, and checks the reassignment limits.
 */
package com.nordevia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cr.http.HttpRequestUtil;
import com.google.gson.Gson;
import com.nordevia.model.MyOrders;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.OrderDetailActivity;
import com.nordevia.ui.map.RouteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends OrdersBase {

	/** The detail screen of an order as the server holds it. */
	private static OrderDetailActivity detail(String orderId) {
		// A Gson round trip turns the server's order map into the MyOrders the screen expects as
		// its extra.
		MyOrders order = new Gson().fromJson(new Gson().toJson(BackendServer.order(orderId)), MyOrders.class);
		return open(OrderDetailActivity.class, new Intent().putExtra(OrderDetailActivity.ORDER, order));
	}

	@Test
	public void detailShowsOrderCallsCustomerShowsRouteAndReassigns() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		String id = order(me, 0, "15:00");
		IndentActivity home = home();
		ListView list = home.findViewById(R.id.myTask);
		// Position 1 is the single order, right under the today header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		OrderDetailActivity detail = follow(home, OrderDetailActivity.class);
		assertEquals("王先生|预约接机|CA1501 15:00|首都机场T3|建国路88号|全程约32公里|128.00元|开始服务", text(detail, R.id.customName) + "|"
				+ text(detail, R.id.serviceType) + "|" + text(detail, R.id.airInfo) + "|" + text(detail, R.id.upAddress) + "|"
				+ text(detail, R.id.downAddress) + "|" + text(detail, R.id.distance) + "|" + text(detail, R.id.orderPrice) + "|"
				+ text(detail, R.id.startService));
		assertTrue(text(detail, R.id.useTime).endsWith(" 15:00"));
		detail.findViewById(R.id.cantactCustom).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// With CALL_PHONE granted, the tap places the call directly to the customer's number.
		assertEquals(Intent.ACTION_CALL + " tel:13911112222", call.getAction() + " " + call.getData());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(R.id.cantactCustom).performClick(); // without the permission: it is asked for
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
		detail.findViewById(R.id.lookLine).performClick();
		RouteActivity route = follow(detail, RouteActivity.class);
		assertEquals("查看路线|首都机场T3|建国路88号|直线距离 约20.3公里", text(route, R.id.title) + "|" + text(route, R.id.startAddress)
				+ "|" + text(route, R.id.endAddress) + "|" + text(route, R.id.distance));
		// The route opened from the detail keeps nextStep hidden.
		assertFalse(route.findViewById(R.id.nextStep).isShown());
		detail.findViewById(R.id.applyGaiPai).performClick();
		// After the confirm dialog opens, the server is made unreachable, so the first yes ends in
		// the failure message; the same button then succeeds once the address is restored.
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		detail.findViewById(R.id.yes).performClick();
		waitFor(() -> "改派失败，请检查网络情况，稍后重试。".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		detail.findViewById(R.id.yes).performClick();
		waitFor(() -> "改派成功，系统已将订单分配给其他司机。".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		// Success clears the order's driver on the server and counts one reassignment locally.
		assertEquals("", BackendServer.order(id).get("driverId"));
		assertEquals(1, UserSPManager.getIntValueByKey("reassignmentNumber"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void serviceButtonFollowsTheDayAnd22hAndReassignFollowsLimitAndTime() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		// Each case holds a day offset, an orderStatus, the expected label and whether the button
		// is clickable. At Tuesday 10:00 an order from an earlier day reads as overdue, and
		// tomorrow's orders are locked until 22:00.
		Object[][] cases = {{-1, "1", "继续完成超时订单", true}, {0, "3", "继续未完成订单", true},
				{1, "1", "今日22：00后才可操作明日定单", false}, {2, "1", "开始服务", false}};
		for (Object[] c : cases) {
			OrderDetailActivity detail = detail(order(me, (Integer) c[0], "09:00", "orderStatus", c[1]));
			TextView button = detail.findViewById(R.id.startService);
			assertEquals(c[2] + " " + c[3], button.getText() + " " + button.hasOnClickListeners());
		}
		// After 22:00 tomorrow's orders unlock: a new one can start, and one with status 2
		// continues.
		setLocalTime(Calendar.TUESDAY, 22, 30);
		assertEquals("开始服务", text(detail(order(me, 1, "09:00")), R.id.startService));
		assertEquals("继续未完成服务", text(detail(order(me, 1, "09:00", "orderStatus", 2)), R.id.startService));
		// reassignment: not within 2 hours of the use time, and at most 5 a month
		OrderDetailActivity soon = detail(order(me, 0, "23:30"));
		soon.findViewById(R.id.applyGaiPai).performClick();
		soon.findViewById(R.id.yes).performClick();
		assertEquals("条件不符，不能申请改派", text(soon, R.id.yes));
		// Five recorded this month make a sixth attempt fail, even though 12:00 tomorrow is far
		// enough ahead; the server still lists this driver on the order.
		UserSPManager.saveIntVlaueByKey("reassignmentNumber", 5);
		OrderDetailActivity sixth = detail(order(me, 1, "12:00"));
		sixth.findViewById(R.id.applyGaiPai).performClick();
		sixth.findViewById(R.id.yes).performClick();
		assertEquals("条件不符，不能申请改派", text(sixth, R.id.yes));
		assertEquals(me, BackendServer.order(sixth.getIntent().<MyOrders>getParcelableExtra(OrderDetailActivity.ORDER).getOrderId()).get("driverId"));
	}
}
