/*
 * Posts a request and hands the outcome back to the owning page by reflection. postAsync copies
 * each map entry into EncryptRequestParams as a string. Every HTTP outcome then goes to callBack,
 * which looks up a method named methodName with a (boolean, String, String, String) signature on
 * the owner's class and invokes it. A reply counts as success only when its flag field is 1. Any
 * failure reaches the handler as false with empty msg and data.
 */
package com.nordevia.http;

import android.util.Log;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 公共请求：把服务器返回的 flag、msg、data 交给调用者（Activity 或 Fragment）中名为 methodName 的私有方法
 * methodName(boolean flag, String msg, String data, String methodName)
 */
public class CommonHttp {

	private final Object owner;

	public CommonHttp(Object owner) {
		this.owner = owner;
	}

	public void postAsync(String url, Map<String, Object> params, final String methodName) {
		EncryptRequestParams requestParams = new EncryptRequestParams();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf turns numbers into their decimal text and a null value into the text
			// "null".
			requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		HttpRequestUtil.requestFromURL(url, requestParams.getRequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				callBack(response.optInt("flag") == 1, response.optString("msg"), response.optString("data"), methodName);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Transport and parse failures both report flag false with empty msg and data, so
				// each page shows its own error text.
				callBack(false, "", "", methodName);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callBack(false, "", "", methodName);
			}
		});
	}

	private void callBack(boolean flag, String msg, String data, String methodName) {
		try {
			// getDeclaredMethod only sees methods declared directly on the owner's runtime class.
			// The handler must therefore sit there and not in a superclass. setAccessible lets
			// private handlers be called.
			Method method = owner.getClass().getDeclaredMethod(methodName, boolean.class, String.class, String.class, String.class);
			method.setAccessible(true);
			method.invoke(owner, flag, msg, data, methodName);
		} catch (Exception e) {
			// A missing handler, or one that throws, is only logged here, and the page receives no
			// callback.
			Log.e("CommonHttp", methodName, e);
		}
	}
}
