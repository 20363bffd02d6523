/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. Every request of the app goes through here.
 */
package com.cr.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpRequestUtil {

	/**
	 * The setting that points the app at another server: scheme, host and port
	 * (for example http://127.0.0.1:8899) that replace those of every URL the app calls.
	 * Unset, URLs go out as written.
	 */
	public static final String SERVER_PROPERTY = "nordevia.server";

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void requestFromURL(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(resolveUrl(url), params, handler);
	}

	public static String resolveUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', schemeEnd + 3);
		String rest = pathStart < 0 ? "" : url.substring(pathStart);
		return server.replaceAll("/+$", "") + rest;
	}
}
