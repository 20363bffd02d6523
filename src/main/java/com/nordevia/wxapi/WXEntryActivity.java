/*
 * Receives WeChat SDK callbacks. onCreate passes its intent to the SDK with this activity as the
 * handler, and closes at once if the SDK does not handle it. On a response it dismisses
 * LoginActivity's static progress dialog if one is set, shows a toast and closes.
 */
package com.nordevia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cr.util.ToastUtil;
import com.nordevia.ui.main.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录/绑定的回调：授权未通过时关闭登录等待框并提示
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (LoginActivity.loadingProgressDialog != null) {
			LoginActivity.loadingProgressDialog.dismiss();
		}
		ToastUtil.shortShow("微信授权未通过");
		finish();
	}
}
