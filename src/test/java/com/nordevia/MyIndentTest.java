/*
 * Checks the driver's order list screen against the server stub. Seeded orders must land in its
 * reservation, completed and cancelled tabs with matching counts. Rows must open the detail or the
 * fare screen. Failed or refused requests must close the loading dialog with a toast. fare waits
 * until the fare screen has loaded and joins four of its texts into one line for comparison.
 */
package com.nordevia;

import android.content.Intent;
import android.widget.ListView;

import com.cr.http.HttpRequestUtil;
import com.nordevia.model.MyOrders;
import com.nordevia.ui.main.CarFareActivity;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.MyIndentActivity;
import com.nordevia.ui.main.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyIndentTest extends OrdersBase {

	private static String fare(CarFareActivity fare) {
		waitFor(() -> text(fare, R.id.name).length() > 0);
		return text(fare, R.id.title) + "|" + text(fare, R.id.routeMoney) + "|" + text(fare, R.id.careState) + "|" + text(fare, R.id.completeService);
	}

	/**
	 * Taps a row and asserts, through follow, that the fare screen is what it started.
	 */
	private static CarFareActivity tap(MyIndentActivity screen, int list, int position) {
		ListView view = screen.findViewById(list);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
		return follow(screen, CarFareActivity.class);
	}

	@Test
	public void threeTabsWithCountsAndWhereATapLeads() throws Exception {
		setLocalTime(Calendar.TUESDAY, 10, 0);
		driver("1");
		// These four orders give counts of 1, 1 and 2: the order handed back through
		// reassignmentOrder counts as cancelled, alongside the passenger-cancelled one.
		String will = order(me, 1, "09:00"), done = order(me, 0, "08:00", "orderStatus", 5);
		String cancelled = order(me, 0, "09:00", "orderStatus", 7, "status", 0), givenBack = order(me, 1, "16:00");
		api("reassignmentOrder", "{driverId:" + me + ",orderId:" + givenBack + "}");
		IndentActivity home = home();
		home.findViewById(R.id.indent).performClick();
		MyIndentActivity mine = follow(home, MyIndentActivity.class);
		// The counts fill in once the server answers; the label's full-width opening bracket and
		// ASCII closing bracket are matched as rendered.
		waitFor(() -> text(mine, R.id.order).startsWith("预约订单（1"));
		assertEquals("预约订单（1)|已完成订单（1)|取消订单（2)", text(mine, R.id.order) + "|" + text(mine, R.id.complete) + "|" + text(mine, R.id.cancle));
		ListView willList = mine.findViewById(R.id.indentInfoListYuyue);
		// The date in the service time follows the real day, so the regex accepts any text before
		// 09:00.
		assertTrue(screenText(willList.getAdapter().getView(0, null, willList)).matches("王先生\n航班：\nCA1501\n服务时间：.* 09:00\n订单编号：" + will + "\n"));
		mine.findViewById(R.id.completeIndent).performClick();
		assertTrue(mine.findViewById(R.id.indentInfoListComplete).isShown());
		assertFalse(willList.isShown());
		mine.findViewById(R.id.cancleIndent).performClick();
		assertTrue(mine.findViewById(R.id.indentInfoListCancle).isShown());
		mine.findViewById(R.id.orderIndent).performClick();
		willList.performItemClick(willList.getAdapter().getView(0, null, willList), 0, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(will, detail.<MyOrders>getParcelableExtra(OrderDetailActivity.ORDER).getOrderId());
		// In the cancelled tab the reassigned order is row 0 and the passenger-cancelled one is
		// row 1, each with its own message.
		assertEquals("订单已完成|¥128.00|支付状态：已支付|知道了", fare(tap(mine, R.id.indentInfoListComplete, 0)));
		assertEquals("订单已取消|▁ ▁|订单已取消并改派其他司机，如有疑问请致电调度中心|知道了", fare(tap(mine, R.id.indentInfoListCancle, 0)));
		assertEquals("订单已取消|▁ ▁|订单已取消（乘客取消该行程）|知道了", fare(tap(mine, R.id.indentInfoListCancle, 1)));
		// the fare screen as home (flag 4) and after settling (flag 3) open it, by the order's id
		assertEquals("订单已完成|¥128.00|支付状态：已支付|知道了", fare(open(CarFareActivity.class, new Intent().putExtra("flag", "4").putExtra("orderId", done))));
		// Flag 3 opens the same result by order id and leaves callCK hidden.
		CarFareActivity settled = open(CarFareActivity.class, new Intent().putExtra("flag", "3").putExtra("orderId", cancelled));
		assertEquals("订单已取消|▁ ▁|订单已取消（乘客取消该行程）|知道了", fare(settled));
		assertFalse(settled.findViewById(R.id.callCK).isShown());
		// a failed or refused request closes the loading dialog and says so
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		open(MyIndentActivity.class, new Intent());
		waitForToast("网络故障，请检查您的网络连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		logIn("D0"); // a driver the server does not know
		open(MyIndentActivity.class, new Intent());
		// The server's own error text reaches the toast, and the dialog still closes.
		waitForToast("司机不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
