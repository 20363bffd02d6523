/*
 * Stand-in for the WeChat SDK: WeChat sign-in is a service that cannot be had here, so this
 * replacement denies every sign-in, answering through the app's <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request; errCode tells how it went. */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
