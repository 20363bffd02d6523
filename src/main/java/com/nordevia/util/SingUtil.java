/*
 * Asks the server for a new sing using the stored driver and union ids. On a good reply it saves
 * the sing and the time it was fetched, then calls sucess. Any other reply or a failed request
 * calls faild and leaves the saved values as they were.
 */
package com.nordevia.util;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.sp.UserSPManager;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * sing 过期时向服务器重新获取，保存 sing 和 singTime 后回调
 */
public class SingUtil {

	public interface GetSingInterface {
		void sucess();

		void faild();
	}

	public static void getSing(final GetSingInterface singInterface) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("unionId", UserUtil.getUID());
		EncryptRequestParams params = new EncryptRequestParams();
		// Both ids go as one JSON object string under the data field.
		params.put("data", new Gson().toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/getSing", params.getRequestParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						String sing = response.optString("msg");
						// A new sing needs flag 1 and a non-blank msg. The saved time is in
						// milliseconds, which is what UIUtils.juageSingTime later compares with
						// the two-hour validity.
						if (response.optInt("flag") == 1 && StringUtil.isNotBlank(sing)) {
							UserSPManager.saveVlaueByKey("sing", sing);
							UserSPManager.saveLongVlaueByKey("singTime", System.currentTimeMillis());
							singInterface.sucess();
						} else {
							singInterface.faild();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						singInterface.faild();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						singInterface.faild();
					}
				});
	}
}
