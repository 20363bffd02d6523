/*
 * Stand-in for the push SDK (the push service cannot be had here): the activity a system
 * notification opens. Runs and tests start it with the extras "title", "summary" and any others,
 * which it hands to onMiPushSysNoticeOpened before closing.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class MiPushSystemNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onMiPushSysNoticeOpened(getIntent().getStringExtra(MessageReceiver.EXTRA_TITLE),
				getIntent().getStringExtra(MessageReceiver.EXTRA_SUMMARY), MessageReceiver.extraMap(getIntent()));
		finish();
	}

	protected void onMiPushSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
	}
}
