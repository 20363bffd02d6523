/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. A short toast on the application context.
 */
package com.cr.util;

import android.widget.Toast;

public class ToastUtil {

	public static void shortShow(String msg) {
		Toast.makeText(AppUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
