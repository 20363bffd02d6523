/*
 * Stand-in for the push SDK (the push service cannot be had here): runs and tests play the push
 * service by sending broadcasts with the actions and extras named below; onReceive hands each one
 * to the callback that the app's receiver overrides.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {
	/** A pushed notification or message; EXTRA_TYPE tells which callback gets it. */
	public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
	/** The user opened a notification (same as ACTION_RECEIVE with TYPE_OPENED). */
	public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
	/** The user removed a notification (same as ACTION_RECEIVE with TYPE_REMOVED). */
	public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

	public static final String EXTRA_TYPE = "type";
	public static final String TYPE_NOTIFICATION = "notification";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_OPENED = "opened";
	public static final String TYPE_REMOVED = "removed";
	public static final String TYPE_IN_APP = "inApp";
	public static final String TYPE_NO_ACTION = "clickedWithNoAction";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SUMMARY = "summary";
	/** A message's body. */
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_MESSAGE_ID = "messageId";
	public static final String EXTRA_OPEN_TYPE = "openType";
	public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
	public static final String EXTRA_OPEN_URL = "openUrl";

	private static final List<String> RESERVED = Arrays.asList(EXTRA_TYPE, EXTRA_TITLE, EXTRA_SUMMARY,
			EXTRA_CONTENT, EXTRA_MESSAGE_ID, EXTRA_OPEN_TYPE, EXTRA_OPEN_ACTIVITY, EXTRA_OPEN_URL);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String type = ACTION_NOTIFICATION_OPENED.equals(action) ? TYPE_OPENED
				: ACTION_NOTIFICATION_REMOVED.equals(action) ? TYPE_REMOVED : intent.getStringExtra(EXTRA_TYPE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String summary = intent.getStringExtra(EXTRA_SUMMARY);
		Map<String, String> extraMap = extraMap(intent);
		if (TYPE_NOTIFICATION.equals(type)) {
			onNotification(context, title, summary, extraMap);
		} else if (TYPE_MESSAGE.equals(type)) {
			onMessage(context, new CPushMessage(title, intent.getStringExtra(EXTRA_CONTENT)));
		} else if (TYPE_OPENED.equals(type)) {
			onNotificationOpened(context, title, summary, new JSONObject(extraMap).toString());
		} else if (TYPE_REMOVED.equals(type)) {
			onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
		} else if (TYPE_IN_APP.equals(type)) {
			onNotificationReceivedInApp(context, title, summary, extraMap, intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
					intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
		} else if (TYPE_NO_ACTION.equals(type)) {
			onNotificationClickedWithNoAction(context, title, summary, new JSONObject(extraMap).toString());
		}
	}

	/** The intent's extras other than the ones named above, as strings. */
	static Map<String, String> extraMap(Intent intent) {
		Map<String, String> map = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (!RESERVED.contains(key)) {
					map.put(key, String.valueOf(extras.get(key)));
				}
			}
		}
		return map;
	}

	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
	}

	protected void onMessage(Context context, CPushMessage message) {
	}

	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	}

	protected void onNotificationRemoved(Context context, String messageId) {
	}

	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
			int openType, String openActivity, String openUrl) {
	}

	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
	}
}
