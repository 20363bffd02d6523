/*
 * Stand-in for the WeChat SDK: WeChat sign-in is a service that cannot be had here, so this
 * replacement denies every sign-in, answering through the app's <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives what handleIntent finds in the intent WeChat answered with. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
