/*
 * Stand-in for the WeChat SDK: WeChat sign-in is a service that cannot be had here, so this
 * replacement denies every sign-in, answering through the app's <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
