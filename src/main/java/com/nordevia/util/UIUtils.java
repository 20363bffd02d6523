/*
 * Formats and checks values for the screens. Dates go through one strict yyyyMMddHHmmss parser and
 * come out in display patterns. Prices, distances and form fields are rounded or matched, and bad
 * input gets a fallback value instead of an exception. The time rules compare parsed instants, raw
 * date digits or minute counts against the duration constants.
 */
package com.nordevia.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 界面用的格式化与判断。时间都是 yyyyMMddHHmmss 字符串（DateUtil.getTime 的格式）
 */
public class UIUtils {

	/**
	 * One minute in milliseconds, so each two-hour constant is 2 * 60 * 60000 = 7,200,000 ms.
	 */
	private static final long MINUTE = 60 * 1000;
	/** sing 的有效期 */
	public static final long SING_VALID_TIME = 2 * 60 * MINUTE;
	/** 两个订单的用车时间至少相隔这么久才能都接 */
	public static final long ORDER_GAP_TIME = 2 * 60 * MINUTE;
	/** 距用车时间至少这么久才能申请改派 */
	public static final long REASSIGN_BEFORE_TIME = 2 * 60 * MINUTE;
	/** 用车时间过后这么久才能完成订单 */
	public static final long COMPLETE_AFTER_TIME = 30 * MINUTE;

	private static Date parse(String time) {
		// Strict parsing rejects impossible dates, such as 30 February, instead of rolling them
		// over. Any failure, null included, returns null.
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			format.setLenient(false);
			return format.parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		// Text that does not parse is shown as given, and null as an empty string. For example,
		// 20240305143000 with pattern MM月dd日 HH:mm gives 03月05日 14:30.
		return date == null ? (time == null ? "" : time) : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 用车时间，如 "03月05日 14:30" */
	public static String getTime(String time) {
		return format(time, "MM月dd日 HH:mm");
	}

	/** 接在航班号后的时间，如 " 14:30" */
	public static String getTime3(String time) {
		return " " + format(time, "HH:mm");
	}

	/** "14:30" */
	public static String getHour(String time) {
		return format(time, "HH:mm");
	}

	/** 订单详情的用车时间，如 "2024年3月5日 14:30" */
	public static String getOrderDetailTimeStyle(String time) {
		return format(time, "yyyy年M月d日 HH:mm");
	}

	/** 金额保留两位小数（负数保留负号），无法识别时为 "0.00" */
	public static String getPrice(String price) {
		try {
			// The text is trimmed and rounded half up, so 12.345 gives 12.35. Null or non-numeric
			// text falls into the catch.
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}

	/** 米换算为公里，保留一位小数 */
	public static String getLength(String metres) {
		try {
			// 1250 metres gives 1.3, because 1.25 rounds half up at one decimal place.
			return new BigDecimal(metres.trim()).divide(new BigDecimal(1000), 1, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}

	/** 11 位手机号 */
	public static boolean checkNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** 姓名：2~15 个汉字（可含 ·），或英文字母 */
	public static boolean checkName(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}|[A-Za-z][A-Za-z .]{1,29}");
	}

	/** 身份证号：15 位数字，或 17 位数字加一位数字或 X */
	public static boolean checkCardId(String cardId) {
		return cardId != null && cardId.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** orderId 不在列表中时为 true */
	public static boolean juadgeOrder(String orderId, List<String> list) {
		return list == null || !list.contains(orderId);
	}

	/** 上次取得 sing 的时间 singTime 到现在还在有效期内 */
	public static boolean juageSingTime(long singTime, long now) {
		// Example: a sing saved 60,000 ms ago passes, but one saved three hours (10,800,000 ms)
		// ago fails.
		return now - singTime < SING_VALID_TIME;
	}

	/** 两单用车时间相隔不少于 ORDER_GAP_TIME（时间无法识别时不阻止接单） */
	public static boolean judageTime(String time, String otherTime) {
		Date a = parse(time), b = parse(otherTime);
		// Exactly two hours apart counts as far enough, for example 10:00 and 12:00 on the same
		// day.
		return a == null || b == null || Math.abs(a.getTime() - b.getTime()) >= ORDER_GAP_TIME;
	}

	/** 用车时间 useTime 已早于 now */
	public static boolean judageTime3(String now, String useTime) {
		Date n = parse(now), u = parse(useTime);
		// Unlike judageTime, input that does not parse gives false here.
		return n != null && u != null && u.before(n);
	}

	/** 用车日期不晚于 tomorrow 那一天（即早于后天） */
	public static boolean judageTimeTommrow(String tomorrow, String useTime) {
		// Comparing the first eight characters (yyyyMMdd) as text works because both strings are
		// fixed-width digits. The hours play no part.
		return tomorrow != null && useTime != null && tomorrow.length() >= 8 && useTime.length() >= 8
				&& useTime.substring(0, 8).compareTo(tomorrow.substring(0, 8)) <= 0;
	}

	/** 距用车时间还有 REASSIGN_BEFORE_TIME 以上，可以改派 */
	public static boolean judageTwoTime(String useTime, long now) {
		Date u = parse(useTime);
		// The limit is inclusive, so exactly two hours before the use time still allows
		// reassignment. now is in epoch milliseconds, the same scale as Date.getTime.
		return u != null && u.getTime() - now >= REASSIGN_BEFORE_TIME;
	}

	/** 已过用车时间 30 分钟，可以完成订单 */
	public static boolean judgeCompleteOrderTime(String useTime, long now) {
		Date u = parse(useTime);
		// Exactly 30 minutes after the use time already counts.
		return u != null && now - u.getTime() >= COMPLETE_AFTER_TIME;
	}

	/** 两个 "HH:mm"：开始早于结束 */
	public static boolean judgeTwoTime(String begin, String end) {
		int b = minutes(begin), e = minutes(end);
		// If either side fails to parse (-1), the result is false. 09:59 against 10:00 is 599 <
		// 600 minutes, so it passes.
		return b >= 0 && e >= 0 && b < e;
	}

	private static int minutes(String hhmm) {
		try {
			String[] s = hhmm.trim().split(":");
			// Hours times 60 plus minutes, so 8:05 gives 485. Text with no colon or with
			// non-digits falls to -1.
			return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	/** 状态栏颜色 */
	public static void setWindowStatusBarColor(Activity activity, int colorId) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The system-bar flag is what lets the window paint the status bar, and the colour id is
		// resolved through the activity's resources.
		window.setStatusBarColor(activity.getResources().getColor(colorId));
	}
}
