/*
 * Stand-in for the WeChat SDK: WeChat sign-in is a service that cannot be had here, so this
 * replacement denies every sign-in, answering through the app's <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The app's handle on WeChat, made by WXAPIFactory. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
