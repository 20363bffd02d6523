/*
 * Stand-in for the push SDK (the push service cannot be had here): a pushed message, built by
 * MessageReceiver from the broadcast that plays the push service.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
	private final String title;
	private final String content;

	public CPushMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
