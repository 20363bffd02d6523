/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. String checks.
 */
package com.cr.util;

public class StringUtil {

	/** null or "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** null, "" or only whitespace */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
