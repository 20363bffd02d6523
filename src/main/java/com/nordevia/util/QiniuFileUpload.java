/*
 * Uploads a batch of files one at a time, each request posting the bucket and one file, and keeps
 * the name the server returns for each. startUpload begins at index 0, and each good response
 * starts the next index, so requests never overlap. A failure ends the chain with one onFailure
 * call. Only after the last file does onSuccess get the names in file order.
 */
package com.nordevia.util;

import com.cr.http.HttpRequestUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

/**
 * 把几张照片依次上传到图片存储，全部成功后按文件顺序交回存储名
 */
public class QiniuFileUpload {

	public interface UploadHandler {
		void onSuccess(String[] names);

		void onFailure();
	}

	private static final String UPLOAD_URL = "http://upload.example/upload";

	private final String bucket;
	private final File[] files;
	private final UploadHandler handler;
	private final String[] names;

	public QiniuFileUpload(String bucket, File[] files, UploadHandler handler) {
		this.bucket = bucket;
		this.files = files;
		this.handler = handler;
		// Slot i is filled with the name for files[i], and the whole array is handed over at the
		// end.
		this.names = new String[files.length];
	}

	public void startUpload() {
		upload(0);
	}

	private void upload(final int index) {
		// With an empty file array, this reports success at once with an empty names array.
		if (index >= files.length) {
			handler.onSuccess(names);
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.put("bucket", bucket);
			params.put("file", files[index]);
		} catch (Exception e) {
			handler.onFailure();
			return;
		}
		HttpRequestUtil.requestFromURL(UPLOAD_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String name = response.optString("data");
				// A response counts as good only with flag 1 and a non-empty data field, so an
				// empty name ends the chain.
				if (response.optInt("flag") == 1 && name.length() > 0) {
					names[index] = name;
					upload(index + 1);
				} else {
					handler.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.onFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onFailure();
			}
		});
	}
}
