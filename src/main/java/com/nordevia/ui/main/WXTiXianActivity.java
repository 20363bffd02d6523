/*
 * Wallet screen that shows the driver's balance and decides where a withdrawal tap leads. Each
 * onResume requests the driver profile again and formats its income into the money label. The
 * withdraw button gets a listener only when DateUtil reports the matching weekday; on other days
 * it has none and gets an orange background. A tap requests the bank-card list, then opens
 * TixianActivity when the last card has an id, or AddBankCard when no card could be read. WXTiXian
 * and setMoney hold a withdrawal path that caps the amount at 20000 and then updates the balance
 * label and the tip panel.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.DateUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.BankList;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WXTiXianActivity extends BaseActivity implements View.OnClickListener {

    private TextView money;
    private RelativeLayout imporTantTip;
    private TextView tipText;
    private TextView important;
    private TextView toSee;
    private LoadingProgressDialog dialog;
    /**
     * Per-instance Gson and profile type used to parse the data field; driverInfoModel holds the
     * latest profile and is replaced on every successful resume.
     */
    Gson gson = new GsonBuilder().create();
    Type driverInfo = new TypeToken<WXLoginUserInfo>() {
    }.getType();
    WXLoginUserInfo driverInfoModel;
    static Type listb = new TypeToken<List<BankList>>() {
    }.getType();
    /**
     * Card list and its last element from the latest card-list response; blist stays null until
     * one parses, and the error path in setlectDriveauto relies on that.
     */
    private List<BankList> list;
    private BankList blist;
    private Intent intent1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("我的钱包");
        important = (TextView) findViewById(R.id.important);
        tipText = (TextView) findViewById(R.id.tipText);
        toSee = (TextView) findViewById(R.id.toSee);
        findViewById(R.id.toBack).setOnClickListener(this);
        toSee.setOnClickListener(this);
        findViewById(R.id.attentionWX).setOnClickListener(this);
        TextView tiXian = (TextView) findViewById(R.id.WXTiXian);
        // withdrawal is only enabled on Tuesdays
        if ("星期二".equals(DateUtil.getWeekOfDate())) {
            findViewById(R.id.WXTiXian).setOnClickListener(this);
        } else {
            // Clearing the listener is what makes taps do nothing. The weekday check runs only in
            // onCreate, so a screen kept alive across days keeps the state it was created with.
            findViewById(R.id.WXTiXian).setOnClickListener(null);
            tiXian.setBackgroundResource(R.drawable.common_circle_background_orange);
        }
        money = (TextView) findViewById(R.id.money);
        findViewById(R.id.myMoney).setOnClickListener(this);
        imporTantTip = (RelativeLayout) findViewById(R.id.imporTantTip);
        imporTantTip.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume means that returning from the card, bill or service screens
        // shows the current balance.
        super.onResume();
        getData();
    }

    /**
     * Shows a new loading dialog and requests the profile by union id. Every branch of the
     * callback dismisses the dialog: success, a flag other than 1, a parse error and a network
     * failure. Only flag 1 replaces driverInfoModel and redraws the balance.
     */
    private void getData() {
        dialog = LoadingProgressDialog.show(this, "正在载入", true);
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
                                WXTiXianActivity.this.driverInfoModel = gson.fromJson(response.getString("data"), driverInfo);
                                dialog.dismiss();
                                inflateView();
                            } else {
                                dialog.dismiss();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dialog.dismiss();
                    }
                });
    }

    private void inflateView() {
        // When StringUtil.isEmpty reports the income empty, the label shows ¥0.00; otherwise
        // UIUtils.getPrice formats the raw income string after the currency sign.
        money.setText("¥" + (StringUtil.isEmpty(driverInfoModel.getDricverIncome()) ? "0.00" : UIUtils.getPrice(driverInfoModel.getDricverIncome())));
    }

    /**
     * Looks up the driver's bank cards and routes the withdrawal. On flag 1 the last card is
     * taken, and if its autoId is non-empty TixianActivity replaces this screen; a card with an
     * empty autoId does nothing. An empty list makes list.get(-1) throw, and if blist is then
     * still null from this and earlier calls, the catch sends the driver to AddBankCard. A flag
     * other than 1, or a network failure, leaves the screen unchanged.
     */
    private void setlectDriveauto() {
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
                                if (!StringUtil.isEmpty(blist.getAutoId())) {
                                    Intent intent1 = new Intent();
                                    intent1.setClass(WXTiXianActivity.this, TixianActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intentTo(intent1);
                                    closeActivity();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // no bank card on record yet: go add one
                            if (blist == null) {
                                Intent intent = new Intent();
                                intent.setClass(WXTiXianActivity.this, AddBankCard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intentTo(intent);
                                closeActivity();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches taps by id: toSee only hides the tip panel, attentionWX and myMoney open
        // their screens on top of this one, and WXTiXian starts the card lookup, which is
        // reachable only on days when initView attached the listener.
        switch (v.getId()) {
            case R.id.toBack:
                closeActivity();
                break;
            case R.id.attentionWX:
                intent = new Intent();
                intent.setClass(this, AttentionServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
                break;
            case R.id.toSee:
                imporTantTip.setVisibility(View.GONE);
                break;
            case R.id.myMoney:
                intent = new Intent();
                intent.setClass(this, MyBillActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
                break;
            case R.id.WXTiXian:
                setlectDriveauto();
                break;
            default:
                break;
        }
    }

    private int TAG = 0;
    private Map<String, String> map;

    /**
     * Reads the amount back from the money label by dropping its leading currency sign. For
     * example, ¥25000.50 parses to 25000.5 and is sent as "20000", while ¥150.00 is sent unchanged
     * as the text "150.00". A label that is not a number makes parseDouble throw out of this
     * method after the dialog is shown.
     */
    private void WXTiXian() {
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this, "正在提现...", true);
        // Kept in a field so setMoney can quote the amount that was actually sent.
        map = new HashMap<String, String>();
        // a single withdrawal is capped at 20000
        map.put("money", (Double.parseDouble(money.getText().toString().substring(1).trim())) > 20000 ? "20000" : money.getText().toString().substring(1).trim());
        map.put("driverId", UserUtil.getLoginUID());
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/getIncome", params.getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // On flag 1 the dialog closes and setMoney updates the screen; any
                            // other flag shows the server's msg field as a toast.
                            if (1 == response.getInt("flag")) {
                                dialog.dismiss();
                                TAG = 1;
                                setMoney();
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
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Deducts the sent amount from the label locally instead of fetching the balance again. Above
     * 20000 the label keeps the remainder, e.g. ¥25000.5 becomes ¥5000.5; otherwise it shows ¥0.0.
     * The tip panel then gets the success text quoting the money value stored in map and is made
     * visible, and toSee hides it again.
     */
    private void setMoney() {
        if (Double.parseDouble(money.getText().toString().substring(1).trim()) > 20000) {
            money.setText("¥" + (Double.parseDouble(money.getText().toString().substring(1).trim()) - 20000));
        } else {
            money.setText("¥" + "0.0");
        }
        important.setText("申请成功");
        tipText.setText("提现成功，您已将" + map.get("money") + "元提现到您指定微信账号，请及时查看钱包余额，如有疑问请致电调度中心。");
        imporTantTip.setVisibility(View.VISIBLE);
    }
}
