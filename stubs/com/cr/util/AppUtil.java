/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. The application context, and hiding the soft keyboard.
 */
package com.cr.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtil {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideKeywordMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
