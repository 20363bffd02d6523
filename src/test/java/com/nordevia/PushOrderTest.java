/*
 * Drives the order push flow on the home screen under Robolectric. Pushes are broadcast through
 * OrdersBase.push, and the accept panel's countdown is advanced with the main looper's fake clock.
 * Each outcome is checked three ways: against the panel's text, the ids stored by OrderIdDao, and
 * the server stub's orders. Some steps point the app's server property at an unreachable address,
 * so they must set it back to server.url() before the next request.
 */
package com.nordevia;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cr.http.HttpRequestUtil;
import com.nordevia.db.dao.OrderIdDao;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.LoginActivity;
import com.nordevia.ui.main.MiPushActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushOrderTest extends OrdersBase {

	/**
	 * Moves the main looper's clock ahead by the given seconds and runs every task that falls due,
	 * so countdowns and delayed hides pass without real waiting.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void pushedOrderCountsDownAndIsTakenLostFailedOrTimedOut() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		IndentActivity home = home();
		// Order a keeps order()'s defaults (today at 18:00, patternType 1, vehicleType 2), while b
		// is tomorrow with 2 and 3, which is why their panels read 接机/舒适型 and 送机/豪华型.
		String a = order("", 0, "18:00"), b = order("", 1, "09:00", "patternType", 2, "vehicleType", 3);
		push(a);
		waitFor(() -> home.findViewById(R.id.acceptOrder).isShown());
		idle(2);
		// Two seconds into the 120-second countdown the button reads 118; the distance 约32.5公里 is
		// order()'s default 32500 shown as UIUtils.getLength gives it.
		assertEquals("预约接机|接机|舒适型|首都机场T3|建国路88号|车费 128.00元|距离 约32.5公里|接单（118秒)", panel(home));
		push(b);
		// Pushing a a second time must not store it again: the stored ids are b then a, once each.
		push(a);
		assertEquals(Arrays.asList(b, a), new OrderIdDao(home).findAll());
		assertTrue(home.findViewById(R.id.nextOrder).isShown());
		home.findViewById(R.id.accept).performClick();
		waitFor(() -> "接单成功".equals(text(home, R.id.accept)));
		assertEquals(me, BackendServer.order(a).get("driverId"));
		ListView list = home.findViewById(R.id.myTask);
		// Taking an order refreshes the task list, which is expected to reach two rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		idle(3);
		// Three seconds after success the panel moves on to the waiting order b.
		waitFor(() -> panel(home).startsWith("预约送机|送机|豪华型"));
		home.findViewById(R.id.closeAccept).performClick();
		assertFalse(home.findViewById(R.id.acceptOrder).isShown());
		// Once b belongs to another driver on the server, accepting it must report the order as
		// taken.
		BackendServer.order(b).put("driverId", "D2");
		push(b);
		waitFor(() -> home.findViewById(R.id.acceptOrder).isShown());
		home.findViewById(R.id.accept).performClick();
		waitFor(() -> "订单被抢".equals(text(home, R.id.accept)));
		idle(3);
		assertFalse(home.findViewById(R.id.acceptOrder).isShown());
		push(order("", 1, "15:00"));
		waitFor(() -> home.findViewById(R.id.acceptOrder).isShown());
		// Port 1 on the loopback address refuses connections, so the accept request fails and no
		// progress dialog may stay open.
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		home.findViewById(R.id.accept).performClick();
		waitFor(() -> "接单失败".equals(text(home, R.id.accept)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		idle(3);
		push(order("", 1, "20:00"));
		waitFor(() -> home.findViewById(R.id.acceptOrder).isShown());
		// 121 seconds is one past the full 120-second countdown.
		idle(121);
		assertEquals("订单超时", text(home, R.id.accept));
		idle(3);
		assertFalse(home.findViewById(R.id.acceptOrder).isShown());
	}

	@Test
	public void aPushBeforeHomeHasItsDataIsShownOnceTheDataComes() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		fresh();
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1"); // home's data has not come (here its request fails)
		ActivityController<IndentActivity> home = Robolectric.buildActivity(IndentActivity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		push(order("", 1, "10:00"));
		// Real time, not looper time, is let pass so the order's detail request can finish while
		// the panel stays hidden.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end); // the order's detail comes meanwhile
		assertFalse(home.get().findViewById(R.id.acceptOrder).isShown());
		// Only a pause and resume, which brings home its data, should show the waiting order.
		home.pause().resume();
		waitFor(() -> home.get().findViewById(R.id.acceptOrder).isShown());
	}

	private static String panel(IndentActivity home) {
		// Removes the 新订单 header, the use-time line and the route link, then joins the remaining
		// lines with |.
		return screenText(home.findViewById(R.id.acceptOrder)).replaceAll("\n新订单|\n用车时间.*|\n查看路线", "").trim().replace('\n', '|');
	}

	@Test
	public void miPushOpensHomeWithTheOrderAndAPushWhenLoggedOutOpensLogin() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		fresh();
		String a = order("", 1, "10:00");
		// The notification's title, summary and orderId come as extras; the forwarded home screen
		// must show that order with the full 120 seconds.
		Intent intent = new Intent().putExtra("title", "新订单").putExtra("summary", "新订单").putExtra("orderId", a);
		IndentActivity home = follow(open(MiPushActivity.class, intent), IndentActivity.class);
		waitFor(() -> home.findViewById(R.id.acceptOrder).isShown());
		assertEquals("接单（120秒)", text(home, R.id.accept));
		// After logging out, a push must open login instead and its id must not be stored, so only
		// a remains.
		UserSPManager.ClearLogin();
		push(order("", 1, "14:00"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(a), new OrderIdDao(home).findAll());
	}
}
