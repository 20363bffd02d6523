/*
 * Robolectric tests for the driver's account screens, run against an in-process BackendServer.
 * Each test registers a new driver through the same HTTP endpoints the app calls. It then edits
 * that driver's live server row to approve the driver and set the wallet. Screens are reached
 * through the launcher and drawer or opened directly. Assertions read visible text, started
 * activities, toasts, dialogs or the server tables. drag sends synthetic touches to PickerView and
 * lets its snap animation finish.
 */
package com.nordevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.cr.http.HttpRequestUtil;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.*;
import com.nordevia.util.UIUtils;
import com.nordevia.widget.PickerView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The driver's account screens, each driver made afresh so that tests share no state. */
public class AccountTest extends AppTestBase {

	/**
	 * Seeded from the clock, then incremented for each driver, so the drivers made in one run get
	 * different phone numbers.
	 */
	private static int phone = (int) (System.nanoTime() % 1000000);

	/** Calls the server stub as the app does (form field data = JSON). */
	private static void post(String endpoint, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/" + endpoint).openConnection();
			c.setDoOutput(true);
			// The body is form-encoded, with the JSON in the data field, the same shape the app
			// sends.
			c.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes());
			// Reading the whole response waits for the server to finish, and an HTTP error status
			// throws here, which surfaces as a RuntimeException.
			c.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a driver on the server (JSON fields), approves them, gives the balance, logs in; the live record. */
	private static Map<String, String> driver(String income, String fields) {
		// Example: with phone at 42, the number is 1350 followed by 1000042, giving the 11 digits
		// 13501000042, which fits UIUtils.checkNumber.
		String number = "1350" + (1000000 + phone++);
		// fields is appended after the default name, so callers start it with a comma and may send
		// their own name.
		post("updateDriverInfo", "{\"phone\":\"" + number + "\",\"unionId\":\"u" + number + "\",\"name\":\"测试\"" + fields + "}");
		for (Map<String, String> d : BackendServer.table("drivers")) {
			if (number.equals(d.get("phone"))) {
				// Approval and balance are written straight into the server's stored row, not
				// through an endpoint, before the app logs in as that driver.
				d.put("status", "1");
				d.put("dricverIncome", income);
				logIn(d.get("driverId"));
				// Returning the live row lets tests read later server changes, such as the emptied
				// wallet.
				return d;
			}
		}
		// Reached only if registration produced no row with this phone number.
		throw new AssertionError();
	}

	private static void card(Map<String, String> d, String bank, String number) {
		post("updateDriverBackCard", "{\"driverId\":\"" + d.get("driverId") + "\",\"cardOwnerName\":\"" + bank + "户\",\"bankName\":\""
				+ bank + "\",\"bankCity\":\"北京\",\"bankAddress\":\"" + bank + "网点\",\"backcardNumber\":\"" + number + "\"}");
	}

	/** The launcher, through to the home screen, then the drawer entry, as the app joins them. */
	private static <T extends Activity> T fromDrawer(int entry, Class<T> screen) {
		// Waits until the drawer's driver name has loaded, then opens the drawer and clicks the
		// given entry.
		IndentActivity home = follow(launch(), IndentActivity.class);
		waitFor(() -> text(home, R.id.leftName).length() > 0);
		home.findViewById(R.id.mine).performClick();
		home.findViewById(entry).performClick();
		return follow(home, screen);
	}

	private static List<String> rows(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built by the adapter and flattened with screenText, so assertions
			// compare what the row would show.
			rows.add(screenText(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** A field of the server's income record for that order or bank card. */
	private static String income(String id, String key) {
		for (Map<String, String> r : BackendServer.table("incomes")) {
			// Withdrawal records carry a card id and order records an order id, so one lookup
			// serves both kinds.
			if (id.equals(r.get("orderId")) || id.equals(r.get("bankcardId"))) return r.get(key);
		}
		return null;
	}

	@Test
	public void driverInfoShowsTheServersDriverWithPhoto() {
		String photo = uploadPhoto("driver");
		driver("0.00", ",\"name\":\"王五\",\"brand\":\"奥迪 A6\",\"vehicleLevel\":\"3\",\"vehiclePlateNumber\":\"京C55555\",\"personImg\":\""
				+ photo + "\"");
		DriverInfoActivity info = fromDrawer(R.id.leftOne, DriverInfoActivity.class);
		waitFor(() -> text(info, R.id.driverName).length() > 0);
		assertEquals("王五", text(info, R.id.driverName));
		assertTrue(text(info, R.id.driverNumber).startsWith("1350"));
		// The screen shows the brand followed by the level's name in parentheses.
		assertEquals("奥迪 A6(豪华型)", text(info, R.id.carStyle));
		assertEquals("京C55555", text(info, R.id.carNumber));
		ImageView header = info.findViewById(R.id.driverHeader);
		// The photo has loaded once the header holds the round drawable from
		// CircleBitmapDisplayer.
		waitFor(() -> header.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
	}

	@Test
	public void performanceShowsMonthTotalAndIncomeRecords() {
		Map<String, String> d = driver("0.00", "");
		// Moving a status-4 order to status 5 through the app's endpoint produces the 50.00 income
		// record checked below.
		String order = BackendServer.addOrder(Map.of("driverId", d.get("driverId"), "orderStatus", "4", "price", "50.00", "customerName", "钱先生"));
		post("updateOrdersStatus", "{\"driverId\":\"" + d.get("driverId") + "\",\"orderId\":\"" + order + "\",\"orderStatus\":\"5\"}");
		MyPerformanceActivity performance = fromDrawer(R.id.leftTwo, MyPerformanceActivity.class);
		List<String> rows = rows(performance, R.id.incomeList);
		assertEquals("50.00", text(performance, R.id.todayIncome));
		assertEquals("50.00", text(performance, R.id.allIncome));
		assertEquals(List.of("钱先生\n订单编号：" + order + "\n服务时间：" + income(order, "useTime") + "\n+50.00\n"), rows);
	}

	@Test
	public void walletWithdrawsOnTuesdaysOnly() {
		Map<String, String> d = driver("100.00", "");
		// On a Wednesday the withdraw button starts nothing, while the bill and follow links still
		// open their screens.
		setLocalTime(Calendar.WEDNESDAY, 10, 0);
		WXTiXianActivity wallet = fromDrawer(R.id.myMoney, WXTiXianActivity.class);
		waitFor(() -> text(wallet, R.id.money).equals("¥100.00"));
		wallet.findViewById(R.id.WXTiXian).performClick();
		assertNull(shadowOf(wallet).getNextStartedActivity());
		wallet.findViewById(R.id.myMoney).performClick();
		follow(wallet, MyBillActivity.class);
		wallet.findViewById(R.id.attentionWX).performClick();
		follow(wallet, AttentionServiceActivity.class);

		// On a Tuesday with no card, the wallet closes and sends the driver to add one.
		setLocalTime(Calendar.TUESDAY, 10, 0);
		WXTiXianActivity noCard = open(WXTiXianActivity.class, new Intent());
		noCard.findViewById(R.id.WXTiXian).performClick();
		waitFor(() -> noCard.isFinishing());
		follow(noCard, AddBankCard.class);
		// The real clock is restored while the card is saved. The 23:00 run then shows that
		// withdrawal stays open late on Tuesday.
		restoreClock();
		card(d, "工商银行", "6222000011112222");
		setLocalTime(Calendar.TUESDAY, 23, 0);
		WXTiXianActivity withCard = open(WXTiXianActivity.class, new Intent());
		withCard.findViewById(R.id.WXTiXian).performClick();
		waitFor(() -> withCard.isFinishing());
		follow(withCard, TixianActivity.class);
	}

	@Test
	public void withdrawShowsNewestCardAndEmptiesTheWallet() {
		Map<String, String> d = driver("100.00", "");
		card(d, "工商银行", "6222000011112222");
		card(d, "建设银行", "6227000033334444");
		TixianActivity withdraw = open(TixianActivity.class, new Intent());
		waitFor(() -> text(withdraw, R.id.name1).length() > 0);
		// Of the two cards, the later one is offered, shown with its last four digits.
		assertEquals("建设银行（4444)", text(withdraw, R.id.name1));
		assertEquals("￥钱包金额：100.00元", text(withdraw, R.id.bank1));
		assertEquals("￥提现金额：78.0元", text(withdraw, R.id.province1));
		// Tapping the card row opens BankInfo with every stored field of that card.
		withdraw.findViewById(R.id.layout1).performClick();
		BankInfo bank = follow(withdraw, BankInfo.class);
		waitFor(() -> text(bank, R.id.bankCode2).length() > 0);
		assertEquals("建设银行户\n建设银行\n北京\n建设银行网点\n6227000033334444", text(bank, R.id.name2) + "\n" + text(bank, R.id.bank2)
				+ "\n" + text(bank, R.id.province12) + "\n" + text(bank, R.id.bankNet2) + "\n" + text(bank, R.id.bankCode2));

		// Confirming empties the wallet on screen and in the server row, and records -100.00
		// against the card's autoId.
		withdraw.findViewById(R.id.queren1).performClick();
		waitFor(() -> withdraw.findViewById(R.id.tixian_sucess).isShown());
		assertEquals("￥钱包金额：0元", text(withdraw, R.id.bank1));
		assertEquals("￥提现金额：0元", text(withdraw, R.id.province1));
		assertEquals("0.00", d.get("dricverIncome"));
		assertEquals("-100.00", income(BackendServer.table("cards").stream().filter(c -> "6227000033334444"
				.equals(c.get("backcardNumber"))).findFirst().get().get("autoId"), "money"));
		withdraw.findViewById(R.id.confirm).performClick();
		assertTrue(withdraw.isFinishing());
		follow(withdraw, WXTiXianActivity.class);
	}

	@Test
	public void addBankCardChecksFieldsAndSavesTheCard() {
		Map<String, String> d = driver("0.00", "");
		// No card yet: the withdraw screen loads none, and its button does nothing
		TixianActivity withdraw = open(TixianActivity.class, new Intent());
		// Waits until the loading dialog has appeared and closed, so the empty card lookup has
		// finished.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		withdraw.findViewById(R.id.queren1).performClick();
		assertFalse("no card: nothing to withdraw to", ShadowDialog.getLatestDialog().isShowing());
		AddBankCard add = open(AddBankCard.class, new Intent());
		int[] fields = {R.id.name2, R.id.bank2, R.id.province2, R.id.bankNet2, R.id.bankCode2, R.id.bankCodeRepeat2};
		String[] messages = {"姓名不能为空", "银行名称不能为空", "开航省市不能为空", "开行网点不能为空", "银行卡号不能为空", "两次输入卡号不一致"};
		String[] input = {"赵六", "农业银行", "天津", "和平支行", "6228000055556666", "6228000055556667"};
		// Each submit reports the first empty field in order. That field is then filled, so the
		// next click reaches the next check. The last value differs in its final digit so that the
		// mismatch message appears.
		for (int i = 0; i < fields.length; i++) {
			add.findViewById(R.id.queren).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(fields[i])).setText(input[i]);
		}
		// The repeat is fixed just after this check, leaving only the server able to refuse.
		add.findViewById(R.id.queren).performClick();
		assertEquals("两次输入卡号不一致", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.bankCodeRepeat2)).setText(input[4]);
		// A driver the server does not know: it refuses the card lookup and the save, and the screens say so
		logIn("D-unknown");
		// Logged in as an id with no server row, both the card lookup and the save fail with the
		// server's message, and each dialog must close.
		open(BankInfo.class, new Intent());
		waitForToast("司机不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		add.findViewById(R.id.queren).performClick();
		waitForToast("司机不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Back as the real driver, the same form saves, and the stored row matches the first five
		// inputs.
		logIn(d.get("driverId"));
		add.findViewById(R.id.queren).performClick();
		waitFor(() -> add.findViewById(R.id.add_sucess).isShown());
		Map<String, String> saved = BackendServer.table("cards").stream().filter(c -> d.get("driverId").equals(c.get("driverId"))).findFirst().get();
		assertEquals(List.of(input).subList(0, 5), List.of(saved.get("cardOwnerName"), saved.get("bankName"), saved.get("bankCity"),
				saved.get("bankAddress"), saved.get("backcardNumber")));
		add.findViewById(R.id.confirm).performClick();
		assertTrue(add.isFinishing());
		follow(add, WXTiXianActivity.class);
	}

	@Test
	public void billsShowAllIncomeAndWithdrawals() {
		Map<String, String> d = driver("0.00", "");
		String id = d.get("driverId");
		String done = BackendServer.addOrder(Map.of("driverId", id, "orderStatus", "4", "price", "50.00", "customerName", "钱先生"));
		post("updateOrdersStatus", "{\"driverId\":\"" + id + "\",\"orderId\":\"" + done + "\",\"orderStatus\":\"5\"}");
		// Together with the completed order, a reassigned order and a withdrawal of 10 give one
		// record of each kind. The reassignment shows as -20.00 in the income list.
		String given = BackendServer.addOrder(Map.of("driverId", id, "day", 2, "time", "10:00", "customerName", "孙先生"));
		post("reassignmentOrder", "{\"driverId\":\"" + id + "\",\"orderId\":\"" + given + "\"}");
		post("getIncome", "{\"driverId\":\"" + id + "\",\"money\":\"10\"}");
		// The withdrawal row's time is taken from the server's record with incomeType 2.
		String withdrawn = "提现时间：" + BackendServer.table("incomes").stream().filter(r -> id.equals(r.get("driverId"))
				&& "2".equals(r.get("incomeType"))).findFirst().get().get("createTime") + "\n-10.00\n";
		String earned = "钱先生\n订单编号：" + done + "\n服务时间：" + income(done, "useTime") + "\n+50.00\n";
		String fee = "孙先生\n订单编号：" + given + "\n改派时间：" + income(given, "createTime") + "\n-20.00\n";

		MyBillActivity bills = open(MyBillActivity.class, new Intent());
		// The all tab lists the records in reverse order of creation. in holds the reassignment
		// and order rows, and out only the withdrawal.
		assertEquals(List.of(withdrawn, fee, earned), rows(bills, R.id.listBill));
		bills.findViewById(R.id.in).performClick();
		assertEquals(List.of(fee, earned), rows(bills, R.id.listBill));
		bills.findViewById(R.id.out).performClick();
		assertEquals(List.of(withdrawn), rows(bills, R.id.listBill));
		bills.findViewById(R.id.all).performClick();
		assertEquals(3, rows(bills, R.id.listBill).size());
	}

	/** Drags a picker by that many items (up: later items), in small steps, and lets go. */
	private static void drag(View picker, float items) {
		// 44sp equals PickerView's row height of twice its 22sp text, so items counts rows. A
		// negative value drags down toward earlier items.
		float way = items * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44, picker.getResources().getDisplayMetrics());
		// At least four moves per row keep each step at a quarter row or less, so the picker
		// shifts one item at a time.
		int steps = (int) Math.ceil(Math.abs(items) * 4);
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int i = 1; i <= steps; i++) {
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - way * i / steps, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - way, 0));
		// 200 ms of main-looper time lets the 150 ms snap animation finish before the next drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String days(Activity a) {
		String days = "";
		for (int id : new int[] {R.id.mondayOk, R.id.tuesdayOk, R.id.wensdayOk, R.id.thursdayOk, R.id.fridayOk, R.id.saterdayOk,
				R.id.sundayOk, R.id.everyDayOk}) {
			// x marks a day whose icon was created from icon_selected, and - any other. The eighth
			// position is every day.
			days += shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_selected ? "x" : "-";
		}
		return days;
	}

	private static Map<String, String> config(String driverId) {
		return BackendServer.table("configs").stream().filter(c -> driverId.equals(c.get("driverId"))).findFirst().orElse(null);
	}

	@Test
	public void settingsLoadPickAndSaveHoursAndDays() {
		String id = driver("0.00", "").get("driverId");
		SettingActivity setting = fromDrawer(R.id.setting, SettingActivity.class);
		// A new driver's settings load as the full day on every day, matching the config row the
		// server holds.
		waitFor(() -> days(setting).equals("xxxxxxxx"));
		assertEquals(Map.of("driverId", id, "startTime", "00:00", "endTime", "23:59", "whichDay", "7", "ifAuto", "1"), config(id));
		assertEquals("00:00-23:59", text(setting, R.id.beginTime) + "-" + text(setting, R.id.endTime));

		setting.findViewById(R.id.begin).performClick();
		// The fractions test rounding to the nearest row: 0.4 of a row is dropped, while 0.6 adds
		// one.
		drag(setting.findViewById(R.id.minute_pv), 8.4f);
		drag(setting.findViewById(R.id.second_pv), 30.6f);
		setting.findViewById(R.id.confirm).performClick();
		assertEquals("08:30", text(setting, R.id.beginTime));
		setting.findViewById(R.id.end).performClick();
		drag(setting.findViewById(R.id.minute_pv), -1);
		setting.findViewById(R.id.confirm).performClick();
		// An end before the start is refused with a toast, and the old end time stays.
		assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("23:59", text(setting, R.id.endTime));
		setting.findViewById(R.id.end).performClick();
		drag(setting.findViewById(R.id.minute_pv), 13);
		setting.findViewById(R.id.confirm).performClick();
		assertEquals("20:30", text(setting, R.id.endTime));

		setting.findViewById(R.id.repeat).performClick();
		// With every day cleared, confirming the panel is refused and all eight marks are clear.
		setting.findViewById(R.id.everyDay).performClick();
		setting.findViewById(R.id.queDing).performClick();
		assertEquals("请设置接单日期", ShadowToast.getTextOfLatestToast());
		assertEquals("--------", days(setting));
		// The panel's confirm closes it with no day chosen; submitting then asks for a day
		setting.findViewById(R.id.confirmCommit).performClick();
		ShadowToast.reset();
		setting.findViewById(R.id.confirmCommit).performClick();
		assertEquals("请设置接单日期", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.repeat).performClick();
		// Friday is tapped twice, so it ends unselected. whichDay stores Monday, Wednesday and
		// Sunday as 1,3,0, with Sunday as 0.
		for (int day : new int[] {R.id.monday, R.id.wensday, R.id.sunday, R.id.friday, R.id.friday}) {
			setting.findViewById(day).performClick();
		}
		setting.findViewById(R.id.queDing).performClick();
		assertFalse(setting.findViewById(R.id.weekChoose).isShown());
		setting.findViewById(R.id.confirmCommit).performClick();
		waitForToast("设置成功");
		assertEquals("08:30 20:30 1,3,0", config(id).get("startTime") + " " + config(id).get("endTime") + " " + config(id).get("whichDay"));

		// A fresh screen reloads the saved hours and days from the server.
		SettingActivity again = open(SettingActivity.class, new Intent());
		waitFor(() -> text(again, R.id.beginTime).equals("08:30"));
		assertEquals("20:30", text(again, R.id.endTime));
		assertEquals("x-x---x-", days(again));
		assertEquals("1,3,0", config(id).get("whichDay"));
	}

	@Test
	public void pickerReportsTheItemItStopsOn() {
		PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
		List<String> reported = new ArrayList<>();
		picker.setData(List.of("a", "b", "c", "d"));
		picker.setOnSelectListener(reported::add);
		// Trace over a, b, c, d starting at a: 1.4 up shifts one to b, and 0.3 shifts none. 2.6
		// down shifts three, to c. After setSelected(3), 0.6 up wraps from d to a.
		drag(picker, 1.4f);
		drag(picker, 0.3f);
		drag(picker, -2.6f);
		picker.setSelected(3);
		drag(picker, 0.6f);
		assertEquals(List.of("b", "b", "c", "a"), reported);
	}

	@Test
	public void timeRulesOfSettingsAndSing() {
		assertTrue(UIUtils.judgeTwoTime("08:30", "20:30"));
		// 599 against 600 minutes, so a one-minute gap is enough.
		assertTrue(UIUtils.judgeTwoTime("09:59", "10:00"));
		assertFalse(UIUtils.judgeTwoTime("20:30", "08:30"));
		assertFalse(UIUtils.judgeTwoTime("08:30", "08:30"));
		long now = System.currentTimeMillis();
		assertTrue(UIUtils.juageSingTime(now - 60000, now));
		// Three hours is more than the two-hour SING_VALID_TIME.
		assertFalse(UIUtils.juageSingTime(now - 3 * 3600 * 1000, now));
		assertFalse(UIUtils.juageSingTime(0, now));
	}

	@Test
	public void feedbackNeedsTwentyCharacters() {
		driver("0.00", "");
		FeedBackActivity feedback = fromDrawer(R.id.leftFive, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feed)).setText("请在机场增加司机等候区域方便接送乘客谢");
		// Nineteen characters are refused, and the appended twentieth lets the submit go through
		// and close the screen.
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("内容不能少于20字", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feed)).append("谢");
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void systemNewsShowsTheServersNotices() {
		driver("0.00", "");
		SystemNewsActivity news = fromDrawer(R.id.leftFour, SystemNewsActivity.class);
		List<String> expected = new ArrayList<>();
		// Notices are expected with N2 before N1, each row as title, time and content.
		for (String id : new String[] {"N2", "N1"}) {
			Map<String, String> n = BackendServer.table("notices").stream().filter(r -> id.equals(r.get("autoId"))).findFirst().get();
			expected.add(n.get("noticeTitle") + "\n" + n.get("msgTime") + "\n" + n.get("noticeContent") + "\n");
		}
		assertEquals(expected, rows(news, R.id.newsList));
	}

	@Test
	public void helpCallsTheDispatchCentreAndFollowTellsHow() {
		driver("0.00", "");
		NeedHelpActivity help = fromDrawer(R.id.callCenter, NeedHelpActivity.class);
		assertEquals("4000000000", text(help, R.id.phone));
		help.findViewById(R.id.call).performClick();
		Intent call = shadowOf(help).getNextStartedActivity();
		// The call button opens the dialer on the dispatch number instead of placing the call.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", call.getAction() + " " + call.getData());
		AttentionServiceActivity follow = open(AttentionServiceActivity.class, new Intent());
		assertTrue(text(follow, R.id.attentionTip).contains("搜索公众号“" + com.nordevia.common.Messages.APP_NAME + "”"));
	}

	@Test
	public void staleSingIsRenewedBeforeLoadingOrReportsNetworkFault() {
		driver("0.00", ",\"name\":\"周七\"");
		// Three hours makes the sing stale, so opening a screen fetches a new one first. The new
		// sing must be one the server issued, and its time must be reset to now.
		UserSPManager.saveLongVlaueByKey("singTime", System.currentTimeMillis() - 3 * 3600 * 1000);
		DriverInfoActivity info = open(DriverInfoActivity.class, new Intent());
		waitFor(() -> text(info, R.id.driverName).equals("周七"));
		String sing = UserSPManager.getVlaueByKey("sing");
		assertTrue(BackendServer.table("sings").stream().anyMatch(s -> sing.equals(s.get("sing"))));
		assertTrue(System.currentTimeMillis() - UserSPManager.getLongValueByKey("singTime") < 60000);

		UserSPManager.saveLongVlaueByKey("singTime", 0);
		// Pointing requests at port 1 on the local host makes the renewal fail. The screen then
		// shows the network message, and the stored sing is kept.
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		open(SystemNewsActivity.class, new Intent());
		waitForToast("网络故障，请检查您的网络连接");
		assertEquals(sing, UserSPManager.getVlaueByKey("sing"));
	}
}
