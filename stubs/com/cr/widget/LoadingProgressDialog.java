/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. A spinner with a message while a request runs.
 */
package com.cr.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProgressDialog extends ProgressDialog {

	public LoadingProgressDialog(Context context) {
		super(context);
	}

	public static LoadingProgressDialog show(Context context, String msg) {
		return show(context, msg, false);
	}

	public static LoadingProgressDialog show(Context context, String msg, boolean cancelable) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
