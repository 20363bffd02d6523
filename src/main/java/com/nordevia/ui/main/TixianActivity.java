/*
 * Shows the driver's most recently listed bank card and wallet balance, and submits a withdrawal
 * to that card. onCreate wires the views, then starts two requests in a chain. The driver-info
 * response stores the profile in a static field and, when its flag is 1, starts the bank-card
 * request. That response picks the last card as blist, and then inflateView fills the three
 * labels. Tapping queren1 sends the withdrawal for blist; on success the success panel appears,
 * and its confirm button moves on to WXTiXianActivity.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.StringUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.BankList;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TixianActivity extends BaseActivity implements View.OnClickListener {
    private TextView name1, bank1, province1;
    private RelativeLayout layout1;
    private RelativeLayout tixian_sucess;

    /**
     * Shared Gson and reflected target types used to parse each response's data field; the
     * TypeToken subclass keeps the generic List<BankList> type that a plain class literal would
     * lose.
     */
    private static Gson gson = new GsonBuilder().create();
    static Type driverInfo = new TypeToken<WXLoginUserInfo>() {
    }.getType();
    /**
     * Static, so the profile parsed by the latest driver-info response is shared by every instance
     * of this activity and is read by inflateView.
     */
    static private WXLoginUserInfo driverInfoModel;
    /**
     * Card that withdrawals are sent to; it stays null until a card-list response parses, and
     * tiXian checks it before sending anything.
     */
    private BankList blist;
    static Type listb = new TypeToken<List<BankList>>() {
    }.getType();
    List<BankList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initView();
        // Runs after initView because the response callbacks write into the labels that initView
        // looks up.
        setlectDriverInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        TextView queren1 = (TextView) findViewById(R.id.queren1);
        queren1.setOnClickListener(this);
        layout1.setOnClickListener(this);
        name1 = (TextView) findViewById(R.id.name1);
        bank1 = (TextView) findViewById(R.id.bank1);
        province1 = (TextView) findViewById(R.id.province1);
        findViewById(R.id.toBack).setOnClickListener(this);
        tixian_sucess = (RelativeLayout) findViewById(R.id.tixian_sucess);
        findViewById(R.id.tixian_sucess).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    /**
     * Requests the driver profile keyed by the union id. Only a flag of 1 stores it and triggers
     * the card-list request, so inflateView never runs before driverInfoModel is set by this
     * chain. A failure or a parse error is only logged, and the labels keep their layout values.
     */
    private void setlectDriverInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("unionId", UserUtil.getUID());
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectDriverInfo", params.getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("flag") == 1) {
                                TixianActivity.driverInfoModel = gson.fromJson(response.getString("data"), driverInfo);
                                setlectDriveBankrList();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * Loading dialog created on first use and reused by setlectDriveBankrList and tiXian; each
     * callback dismisses it however the request ends.
     */
    private LoadingProgressDialog dialog1;

    /**
     * Fetches the driver's bank cards by login id and, on flag 1, takes the last element of the
     * returned list as the selected card. An empty list makes list.get(-1) throw, which the catch
     * logs, so blist keeps its previous value and the labels are not redrawn.
     */
    private void setlectDriveBankrList() {
        if (dialog1 == null) {
            dialog1 = LoadingProgressDialog.show(this, "正在操作...", true);
        } else {
            dialog1.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("driverId", UserUtil.getLoginUID());
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectDriverBackCards", params.getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("flag") == 1) {
                                list = gson.fromJson(response.getString("data"), listb);
                                blist = list.get(list.size() - 1);
                                inflateView();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so the dialog closes whether parsing succeeded or
                        // threw.
                        dialog1.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dialog1.dismiss();
                    }
                });
    }

    /**
     * Fills the card label with the bank name and the last four digits, e.g. a number ending 1234
     * shows as (1234); numbers shorter than four characters are shown whole.
     */
    private void inflateView() {
        String cardTail = blist.getBackcardNumber();
        if (blist.getBackcardNumber().length() >= 4) {
            cardTail = blist.getBackcardNumber().substring(blist.getBackcardNumber().length() - 4);
        }
        name1.setText(blist.getBankName() + "（" + cardTail + ")");
        String income;
        // Empty or null income is replaced by "0" so the later parse has a number to work with.
        if (StringUtil.isEmpty(driverInfoModel.getDricverIncome())) {
            income = "0";
        } else {
            income = driverInfoModel.getDricverIncome();
        }
        // A null income shows zero for both amounts; otherwise the balance is shown as received
        // and the withdrawable figure is derived from it.
        if (driverInfoModel.getDricverIncome() == null) {
            bank1.setText("￥钱包金额：0元");
            province1.setText("￥提现金额：0元");
        } else {
            // Example: a balance of 123.45 gives 123.45 * 100 * 0.78 = 9629.1, which Math.round
            // turns into 9629 and dividing by 100 turns into 96.29; an empty balance parses as 0
            // and shows 0.0.
            Float withdrawable = Float.parseFloat(income);
            // withdrawable amount is 78% of the wallet balance, rounded to cents
            withdrawable = (float) (Math.round(withdrawable * 100 * 0.78)) / 100;
            bank1.setText("￥钱包金额：" + driverInfoModel.getDricverIncome() + "元");
            province1.setText("￥提现金额：" + withdrawable + "元");
        }
    }

    /**
     * Sends a withdrawal for the selected card and returns without a request if no card has loaded
     * yet. On flag 1 it shows the success panel and resets both amount labels to zero locally,
     * without fetching the balance again.
     */
    private void tiXian() {
        if (blist == null) {
            return;
        }
        if (dialog1 == null) {
            dialog1 = LoadingProgressDialog.show(this, "正在操作...", true);
        } else {
            dialog1.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("bankcardId", blist.getAutoId());
        map.put("driverId", UserUtil.getLoginUID());
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/getIncome", params.getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("flag") == 1) {
                                tixian_sucess.setVisibility(View.VISIBLE);
                                bank1.setText("￥钱包金额：0元");
                                province1.setText("￥提现金额：0元");
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog1.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dialog1.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.toBack:
                closeActivity();
                break;
            case R.id.layout1:
                intent = new Intent();
                intent.setClass(this, BankInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
                break;
            case R.id.confirm:
                tixian_sucess.setVisibility(View.GONE);
                intent = new Intent();
                intent.setClass(this, WXTiXianActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
                closeActivity();
                break;
            case R.id.queren1:
                tiXian();
                break;
            default:
                break;
        }
    }
}
