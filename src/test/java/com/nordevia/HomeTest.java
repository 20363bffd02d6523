/*
 * Checks the driver's home screen under Robolectric against the server stub. Seeded orders must
 * show up in the task list with matching figures, drawer texts, notice panel and header photo.
 * Each row, header button and drawer entry must start the expected screen. A second test logs out
 * and checks that the login screen then starts nothing, whether followed from home or built anew.
 */
package com.nordevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordevia.model.MyOrders;
import com.nordevia.ui.main.*;
import com.nordevia.util.UserUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends OrdersBase {

	/** The rows of the home list: texts, then 接/送 by the icon. */
	private static String rows(ListView list) {
		// Each row is rendered fresh with a null convert view; header rows have no state icon and
		// get an empty mark, so a header comes out as its text plus a bar, such as 今日任务|.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView kind = row.findViewById(R.id.state);
			rows.append(screenText(row).replace('\n', '|'));
			// The icon is told apart by the resource it was created from: R.mipmap.jie gives 接,
			// any other gives 送.
			rows.append(kind == null ? "" : shadowOf(kind.getDrawable()).getCreatedFromResId() == R.mipmap.jie ? "接" : "送").append('\n');
		}
		return rows.toString();
	}

	@Test
	public void homeShowsTodayTomorrowFiguresAndDrawerAndOpensEachScreen() throws Exception {
		// Tuesday 10:00 local time makes the 08:00 and 09:00 orders past and the 15:00 one still
		// ahead, whatever the real day is.
		setLocalTime(Calendar.TUESDAY, 10, 0);
		Map<String, String> driver = driver("1");
		String open = order(me, 0, "15:00"), done = order(me, 0, "08:00", "filghtNumber", "", "patternType", 2);
		order(me, 0, "09:00", "orderStatus", 7, "status", 0);
		order(me, 1, "09:30", "price", "99.5");
		// Moves the 08:00 order to orderStatus 5 before home loads, so its row reads 已完成.
		api("updateOrdersStatus", "{orderId:" + done + ",orderStatus:5}");
		IndentActivity home = home();
		ListView list = home.findViewById(R.id.myTask);
		// The positions used below follow from this order: 0 is the today header, 1 the completed
		// order and 3 the 15:00 order.
		assertEquals("今日任务|\n已完成|王先生|暂无航班信息|车费：￥128.00（一口价）|送\n"
				+ "订单失败（乘客取消）|王先生|CA1501 09:00|车费：￥128.00（一口价）|接\n未开始|王先生|CA1501 15:00|车费：￥128.00（一口价）|接\n"
				+ "明日任务|\n未开始|王先生|CA1501 09:30|车费：￥99.5（一口价）|接\n", rows(list));
		// Expected figures: 2 for today, 1 completed and 128.00, the fare of that one completed
		// order.
		assertEquals("2 1 128.00", text(home, R.id.todayIndent) + " " + text(home, R.id.completeIndent) + " " + text(home, R.id.money));
		assertEquals("刘测试 2 128.00 2", text(home, R.id.leftName) + " " + text(home, R.id.howTask) + " "
				+ text(home, R.id.myMoney) + " " + text(home, R.id.howSystemNews));
		ImageView photo = home.findViewById(R.id.driverHeader);
		// The header photo loads asynchronously, so the test waits until the image loader has set
		// its circular drawable.
		waitFor(() -> photo.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
		// the newest notice opens its panel once
		assertEquals("首都机场停车场调整", text(home, R.id.broadTitle));
		assertTrue(home.findViewById(R.id.publicBroad).isShown());
		home.findViewById(R.id.closePublicBroad).performClick();
		// A second home screen keeps the panel closed, so the closing outlives the activity that
		// saw it.
		IndentActivity again = home();
		assertFalse(again.findViewById(R.id.publicBroad).isShown());
		// a tap on an order: its detail, or the fare screen (flag 4) once it is over
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(open, ((MyOrders) detail.getParcelableExtra(OrderDetailActivity.ORDER)).getOrderId());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent fare = shadowOf(home).getNextStartedActivity();
		assertEquals(CarFareActivity.class.getName() + " " + done + " 4", fare.getComponent().getClassName() + " "
				+ fare.getStringExtra("orderId") + " " + fare.getStringExtra("flag"));
		// each header and drawer entry
		home.findViewById(R.id.mine).performClick();
		// The drawer needs the looper run for the animation time, then a draw of the whole window
		// and a final idle, before isDrawerOpen is asked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))); // the slide goes on as drawn
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.myDrawerLayout)).isDrawerOpen(home.findViewById(R.id.leftMenu)));
		// Pairs of a clickable view id and the activity class its click must start; the loop below
		// steps by two.
		Object[] entries = {R.id.indent, MyIndentActivity.class, R.id.todayYuyue, MyIndentActivity.class, R.id.complete,
				MyIndentActivity.class, R.id.callCenter, NeedHelpActivity.class, R.id.leftOne, DriverInfoActivity.class,
				R.id.leftTwo, MyPerformanceActivity.class, R.id.leftThree, MyIndentActivity.class, R.id.leftFour,
				SystemNewsActivity.class, R.id.setting, SettingActivity.class, R.id.leftFive, FeedBackActivity.class};
		for (int i = 0; i < entries.length; i += 2) {
			home.findViewById((Integer) entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own click started.
			assertEquals(((Class<?>) entries[i + 1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// a driver still under review
		driver.put("status", "0");
		// With the driver record's status set to 0 above, a newly built home shows driverStatus in
		// place of the task list.
		IndentActivity review = Robolectric.buildActivity(IndentActivity.class).setup().get();
		waitFor(() -> review.findViewById(R.id.driverStatus).isShown());
		assertFalse(review.findViewById(R.id.myTask).isShown());
	}

	@Test
	public void logOutClearsTheLoginAndTheNextStartStaysOnLogin() throws Exception {
		driver("1");
		IndentActivity home = home();
		home.findViewById(R.id.tuiChuLogin).performClick();
		assertFalse(UserUtil.isUserLogin());
		assertTrue(home.isFinishing());
		assertNull(shadowOf(follow(home, LoginActivity.class)).getNextStartedActivity());
		assertNull(shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity());
	}
}
