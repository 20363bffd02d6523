/*
 * Shows one of the logged-in driver's saved bank cards. onCreate binds the text views and
 * immediately requests the card list; a reply with flag 1 is parsed into BankList objects, the
 * last one is kept in blist, and inflateView copies its fields into the views. Other replies show
 * the server's msg, and every path dismisses the loading dialog.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.BankList;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BankInfo extends BaseActivity implements View.OnClickListener {
	private static Gson gson = new GsonBuilder().create();
	private LoadingProgressDialog dialog;
	private RelativeLayout back;
	private TextView name2;
	private TextView bank2;
	private TextView province12;
	private TextView bankNet2;
	private TextView bankCode2;
	/**
	 * Filled only by a successful reply; stays null until then.
	 */
	List<BankList> list;
	private BankList blist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_info);
		initView();
		setlectDriveBankrList();
	}

	private void initView() {
		name2 = (TextView) findViewById(R.id.name2);
		bank2 = (TextView) findViewById(R.id.bank2);
		province12 = (TextView) findViewById(R.id.province12);
		bankNet2 = (TextView) findViewById(R.id.bankNet2);
		bankCode2 = (TextView) findViewById(R.id.bankCode2);
		back = (RelativeLayout) findViewById(R.id.toBack);
		back.setOnClickListener(this);
	}
	/**
	 * Sends only the driver id, serialized as JSON under the data parameter, the same request
	 * shape AddBankCard uses for its upload.
	 */
	private void setlectDriveBankrList() {
		dialog = LoadingProgressDialog.show(this, "正在上传...", true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL(
				"http://203.0.113.10:8880/app/selectDriverBackCards",
				params.getRequestParams(), new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("flag") == 1) {

								// listb supplies the generic list type, so Gson builds BankList
								// elements instead of untyped maps. An empty list makes get(-1)
								// throw; the catch then dismisses the dialog and the views keep
								// their layout text.
								list = gson.fromJson(response.getString("data"),
										listb);
								// the most recently added card is shown
								blist = list.get(list.size() - 1);
								dialog.dismiss();
								inflateView();
							} else {
								ToastUtil.shortShow(response.getString("msg"));
								dialog.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						dialog.dismiss();
					}

				});

	}
	/**
	 * Requires blist to be set, so it is called only after a successful parse.
	 */
	private void inflateView() {
		name2.setText(blist.getCardOwnerName());
		bank2.setText(blist.getBankName());
		province12.setText(blist.getBankCity());
		bankNet2.setText(blist.getBankAddress());
		bankCode2.setText(blist.getBackcardNumber());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;
		}
	}

	/**
	 * The anonymous TypeToken subclass keeps List<BankList> available at runtime, which a plain
	 * List.class could not express.
	 */
	static Type listb = new TypeToken<List<BankList>>() {
	}.getType();
}
