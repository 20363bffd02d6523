/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. A message with one "确定" button.
 */
package com.cr.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class AlertMsgDialog {

	/** Shows msg; "确定" closes the dialog, then calls listener (may be null) with the button. */
	public static AlertDialog showDialog(Context context, String msg, final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null)
				.setCancelable(false).create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return dialog;
	}
}
