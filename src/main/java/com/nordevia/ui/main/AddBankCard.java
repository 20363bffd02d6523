/*
 * Lets a logged-in driver enter bank card details and send them to the server. Tapping queren runs
 * judageInfo, which checks the fields and, only if all pass, calls vopdateDriverInfo to post them.
 * The dialog field is shown before the request and dismissed on every success, error and failure
 * path. A successful reply reveals the add_sucess layout, whose confirm button moves on to
 * WXTiXianActivity and closes this screen.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddBankCard extends BaseActivity implements View.OnClickListener{
	/**
	 * One Gson instance shared by every instance of this screen, used to turn the field map into
	 * JSON.
	 */
	private static Gson gson = new GsonBuilder().create();
	private RelativeLayout add_sucess;
	private TextView queren;

	private EditText name2;
	private EditText bank2;
	private EditText province2;
	private EditText bankNet2;
	private EditText bankCode2;
	private EditText bankCodeRepeat2;
	private LoadingProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		initView();
	}

	private void initView() {
		name2 = (EditText) findViewById(R.id.name2);
		bank2 = (EditText) findViewById(R.id.bank2);
		province2 = (EditText) findViewById(R.id.province2);
		bankNet2 = (EditText) findViewById(R.id.bankNet2);
		bankCode2 = (EditText) findViewById(R.id.bankCode2);
		bankCodeRepeat2 = (EditText) findViewById(R.id.bankCodeRepeat2);
		queren = (TextView) findViewById(R.id.queren);
		queren.setOnClickListener(this);
		add_sucess = (RelativeLayout) findViewById(R.id.add_sucess);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.toBack).setOnClickListener(this);
	}
	/**
	 * The confirmation field is not sent; it only serves the equality check in judageInfo. The
	 * driver id comes from the stored login, and each typed value is trimmed before sending.
	 */
	private void vopdateDriverInfo() {
		dialog = LoadingProgressDialog.show(this, "正在上传...",
				true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId",UserUtil.getLoginUID() );
		map.put("cardOwnerName", name2.getText().toString().trim());
		map.put("bankName", bank2.getText().toString().trim());
		map.put("bankCity", province2.getText().toString().trim());
		map.put("bankAddress", bankNet2.getText().toString().trim());
		map.put("backcardNumber", bankCode2.getText().toString().trim());
		EncryptRequestParams param = new EncryptRequestParams();
		// The whole map travels as one JSON string under the single parameter data, with keys in
		// no fixed order, rather than as separate form fields.
		param.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL(
				"http://203.0.113.10:8880/app/updateDriverBackCard", param.getRequestParams(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A flag of 1 counts as success; any other flag shows the server's msg
							// text. A reply lacking flag or msg throws, and the catch still
							// dismisses the dialog.
							if (response.getInt("flag") == 1) {
								add_sucess.setVisibility(View.VISIBLE);
								dialog.dismiss();
							} else {
								ToastUtil.shortShow(response.getString("msg"));
								dialog.dismiss();
							}
						} catch (Exception e) {
							dialog.dismiss();
							e.printStackTrace();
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			closeActivity();
			break;
		case R.id.confirm:
			// REORDER_TO_FRONT brings an existing WXTiXianActivity forward instead of stacking a
			// new one, and SINGLE_TOP reuses it if it is already on top; this screen then closes.
			Intent intent = new Intent();
			intent.setClass(AddBankCard.this, WXTiXianActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentTo(intent);
			closeActivity();
			break;
		case R.id.queren:
			judageInfo();
			break;
		}
	}
	/**
	 * Checks run in the order name, bank, city, branch, card number, repeat match, and stop at the
	 * first failure with one toast, so a blank name and a blank bank show only the name message.
	 */
	private void judageInfo() {
		if (StringUtil.isBlank(name2.getText().toString().trim())) {
			ToastUtil.shortShow("姓名不能为空");
		} else if (StringUtil.isBlank(bank2.getText().toString().trim())) {
			ToastUtil.shortShow("银行名称不能为空");
		} else if (StringUtil.isBlank(province2.getText().toString().trim())) {
			ToastUtil.shortShow("开航省市不能为空");
		} else if (StringUtil.isBlank(bankNet2.getText().toString().trim())) {
			ToastUtil.shortShow("开行网点不能为空");
		} else if (StringUtil.isBlank(bankCode2.getText().toString().trim())) {
			ToastUtil.shortShow("银行卡号不能为空");
		} else if (!bankCode2.getText().toString().trim()
				.equals(bankCodeRepeat2.getText().toString().trim())) {
			ToastUtil.shortShow("两次输入卡号不一致");
		} else {
			vopdateDriverInfo();
		}

	}
}
