/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. Dates as the app shows and compares them.
 */
package com.cr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** Today's weekday, "星期一" .. "星期日". */
	public static String getWeekOfDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Today as yyyyMMdd. */
	public static String getYYYYMMDD() {
		return format("yyyyMMdd", System.currentTimeMillis());
	}

	/** yyyyMMddHHmmss */
	public static String getTime(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	/** yyyyMM */
	public static String getTimeYYYYMM(long time) {
		return format("yyyyMM", time);
	}

	/** True from 22:00 on. */
	public static boolean getMore22(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) >= 22;
	}

	/** Today as "yyyy年M月d日". */
	public static String getDate() {
		return format("yyyy年M月d日", System.currentTimeMillis());
	}

	/** "yyyy年M月d日" to {year, month (1-12), day}. */
	public static int[] getYMD(String date) {
		String[] parts = date.split("[年月日]");
		return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim())};
	}
}
