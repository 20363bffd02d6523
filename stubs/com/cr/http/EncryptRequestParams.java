/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. The form fields of one request.
 */
package com.cr.http;

import com.loopj.android.http.RequestParams;

public class EncryptRequestParams {

	private final RequestParams params = new RequestParams();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public RequestParams getRequestParams() {
		return params;
	}
}
