/*
 * Shows one ride order's fare or settlement screen and lets the driver mark the trip complete. The
 * launch intent supplies the order, order id, distance and a mode flag; depending on the mode, the
 * order is either shown as passed or fetched from the server by getOrder before inflaterView fills
 * the labels. In mode "1" the driver confirms a tip dialog, and completeOrder calls
 * updateIndentStatus with status "5". On success, updateIndentStatus switches the mode to "3" and
 * reports the driver's position through insertDriverLocation. Before each network call, the stored
 * "sing" value is checked by UIUtils.juageSingTime and refreshed through SingUtil.getSing when
 * needed.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Messages;
import com.nordevia.model.MyOrders;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.map.GetGPS;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车费结算
 */
public class CarFareActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView name;
    private TextView airPlane;
    private TextView whatTime;
    private TextView upAddress;
    private TextView downAddress;
    private TextView intentNumber;
    private TextView routeMoney;
    private TextView careState;
    private TextView completeService;
    /**
     * Holds the order from the intent extra "orderModel", or the server copy once getOrder
     * succeeds; the dial button and completeOrder read it later.
     */
    private MyOrders order;
    private String orderId;
    private ImageView jieOrSong;
    private RelativeLayout imporTantTip;
    private ImageView callCK;
    private RelativeLayout confirmGetMoney;
    private TextView completeTip;
    /**
     * Mode string from the intent: it chooses between fetching and using the passed order, the
     * header texts, what the bottom button does and where back goes; it becomes "3" after a
     * successful completion.
     */
    private String flag;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Metres or other unit as sent by the caller; it is truncated to a whole number when sent as
     * distanceLength.
     */
    private float distance;
    /**
     * Only created in mode "1"; insertDriverLocation reads coordinates from it.
     */
    private GetGPS getGPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_fare);
        // A missing "distance" extra falls back to 40000.
        distance = getIntent().getFloatExtra("distance", 40000);
        order = getIntent().getParcelableExtra("orderModel");
        orderId = getIntent().getStringExtra("orderId");
        flag = getIntent().getStringExtra("flag");
        if ("1".equals(flag))
            getGPS = new GetGPS(this);
        initView();
    }

    private void initView() {
        //弹窗
        confirmGetMoney = (RelativeLayout) findViewById(R.id.confirmGetMoney);
        //弹窗掉起的确定和确认完成
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.completeService).setOnClickListener(this);
        findViewById(R.id.goOn).setOnClickListener(this);
        completeService = (TextView) findViewById(R.id.completeService);
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        airPlane = (TextView) findViewById(R.id.airPlane);
        whatTime = (TextView) findViewById(R.id.whatTime);
        upAddress = (TextView) findViewById(R.id.upAddress);
        downAddress = (TextView) findViewById(R.id.downAddress);
        intentNumber = (TextView) findViewById(R.id.intentNumber);
        routeMoney = (TextView) findViewById(R.id.routeMoney);
        careState = (TextView) findViewById(R.id.careState);
        completeTip = (TextView) findViewById(R.id.completeTip);
        jieOrSong = (ImageView) findViewById(R.id.jieOrSong);
        callCK = (ImageView) findViewById(R.id.callCK);
        callCK.setOnClickListener(this);
        imporTantTip = (RelativeLayout) findViewById(R.id.imporTantTip);
        imporTantTip.setOnClickListener(this);
        findViewById(R.id.toSee).setOnClickListener(this);
        findViewById(R.id.toBack).setOnClickListener(this);
        // Mode "3" hides the dial button and fetches the order; mode "1" fetches once the sign is
        // valid; mode "2" renders the passed order with no request; any other value, including
        // null, fetches directly.
        if (flag != null && "3".equals(flag)) {
            callCK.setVisibility(View.GONE);
            getOrder();
        } else if (flag != null && "1".equals(flag)) {
            // When UIUtils.juageSingTime accepts the stored singTime against now, the current sign
            // is reused; otherwise a fresh sign is requested first, and getOrder runs only from
            // its success callback.
            if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis()))
                getOrder();
            else {
                SingUtil.getSing(new SingUtil.GetSingInterface() {
                    @Override
                    public void sucess() {
                        getOrder();
                    }

                    @Override
                    public void faild() {
                        ToastUtil.shortShow("网络故障，请检查您的网络连接");
                    }
                });
            }
        } else if ("2".equals(flag)) {
            inflaterView();
        } else
            getOrder();
    }

    /**
     * 获取订单的信息
     */
    private void getOrder() {
        // The request body is this map serialized by Gson and put under "data" of
        // EncryptRequestParams; the sign comes from preferences.
        Map<String, String> map = new HashMap<>();
        map.put("driverId", UserUtil.getLoginUID());
        map.put("orderId", orderId);
        map.put("sing", UserSPManager.getVlaueByKey("sing"));
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectOrderDetail", params.getRequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a response flag of 1 replaces the order and redraws; any other flag is
                    // just logged. A missing key or a parse error is printed and swallowed, so the
                    // screen keeps its previous contents.
                    if (1 == response.getInt("flag")) {
                        order = gson.fromJson(response.getString("data"), type);
                        inflaterView();
                    } else {
                        Log.e("ss", "ss");
                    }
                } catch (Exception e) {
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
     * Field initializers run when the activity is constructed, before onCreate, so type and gson
     * are ready even though they are declared below getOrder.
     */
    Type type = new TypeToken<MyOrders>() {
    }.getType();
    private Gson gson = new GsonBuilder().create();

    /**
     * 填充内容
     */
    private void inflaterView() {
        // With no order, every label keeps its layout default.
        if (order != null) {
            name.setText(order.getCustomerName());
            // A patternType of "1" picks the jie icon; any other value, null included, picks
            // icon_send.
            if ("1".equals(order.getPatternType())) {
                jieOrSong.setImageResource(R.mipmap.jie);
            } else {
                jieOrSong.setImageResource(R.mipmap.icon_send);
            }
            // A non-blank flight number gives e.g. flight + " / " + hour of useTime + "抵达"; a
            // blank or null one shows Messages.NO_PLANE_INFO.
            if (StringUtil.isNotBlank(order.getFilghtNumber()))
                airPlane.setText(order.getFilghtNumber() + " / " + UIUtils.getHour(order.getUseTime()) + "抵达");
            else
                airPlane.setText(Messages.NO_PLANE_INFO);
            whatTime.setText(UIUtils.getTime(order.getUseTime()));
            upAddress.setText(order.getDuseLocationDetailAddress());
            downAddress.setText(order.getAuseLocationDetailAddress());
            intentNumber.setText("订单编号：" + order.getOrderId());
            // This price is later replaced by "▁ ▁" in every cancelled branch below.
            routeMoney.setText("¥" + order.getPrice());
            // Branch order decides the outcome: the flag is tested before the order fields, so for
            // example flag "1" with status "0" still shows settlement, while flag "2" with status
            // "0" shows the passenger-cancelled text.
            if ("3".equals(flag)) {
                title.setText("订单已取消");
                // In mode "3" only getStatus is consulted; the branches below read getOrderStatus,
                // which is a separate field.
                if (order.getStatus() != null && "0".equals(order.getStatus())) {
                    routeMoney.setText("▁ ▁");
                    careState.setText("订单已取消（乘客取消该行程）");
                } else {
                    routeMoney.setText("▁ ▁");
                    careState.setText("订单已取消并改派其他司机，如有疑问请致电调度中心");
                }
                completeService.setText("知道了");
            } else if ("1".equals(flag)) {
                title.setText("车费结算");
                careState.setText("支付状态：未支付");
                completeService.setText("完成服务");

            } else if ("0".equals(order.getStatus())) {
                title.setText("订单已取消");
                routeMoney.setText("▁ ▁");
                careState.setText("订单已取消（乘客取消该行程）");
                completeService.setText("知道了");
            } else if ("6".equals(order.getOrderStatus())) {
                title.setText("订单已取消");
                routeMoney.setText("▁ ▁");
                careState.setText("订单已取消并改派其他司机，如有疑问请致电调度中心");
                completeService.setText("知道了");
            } else if ("7".equals(order.getOrderStatus())) {
                title.setText("订单已取消");
                routeMoney.setText("▁ ▁");
                careState.setText("订单已取消（乘客取消该行程）");
                completeService.setText("知道了");
            } else if ("2".equals(flag) && order.getOrderStatus() == null) {
                title.setText("订单已取消");
                routeMoney.setText("▁ ▁");
                careState.setText("订单已取消并改派其他司机，如有疑问请致电调度中心");
                completeService.setText("知道了");
            } else {
                routeMoney.setText("¥" + order.getPrice());
                careState.setText("支付状态：已支付");
                title.setText("订单已完成");
                completeService.setText("知道了");
            }
        }
    }

    /**
     * 更新订单状态
     */
    private void updateIndentStatus(final String orderId, final String status, long sysTime) {
        loadingProgressDialog = LoadingProgressDialog.show(this,
                "载入中", false);
        Map<String, String> map = new HashMap<>();
        map.put("driverId", UserUtil.getLoginUID());
        map.put("orderId", orderId);
        map.put("orderStatus", status);
        map.put("sing", UserSPManager.getVlaueByKey("sing"));
        // Only completion (status "5") carries trip metrics. timeLength is in seconds from the
        // stored startTime, e.g. a start 90000 ms before sysTime gives "90".
        if ("5".equals(status)) {
            map.put("distanceLength", String.valueOf((int) distance));//距离多长
            map.put("timeLength", String.valueOf((sysTime - UserSPManager.getLongValueByKey("startTime")) / 1000));
        }
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/updateOrdersStatus", params.getRequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // On success the overlay reports completion, and flag becomes "3", so the
                    // bottom button now leads back to IndentActivity. The location report gets the
                    // status with "0" appended, e.g. "5" becomes "50".
                    if (response.getInt("flag") == 1) {
                        careState.setText("支付状态：已支付");
                        completeTip.setText("本次行程已完成，请继续其他订单。");
                        confirmGetMoney.setVisibility(View.VISIBLE);
                        flag = "3";
                        insertDriverLocation(status + "" + 0);
                    } else {
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the dialog also closes when reading the response
                // throws.
                loadingProgressDialog.dismiss();
            }

            // Both failure overloads dismiss the dialog, because the handler reports failures with
            // a JSON body and with a text body through different overloads.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadingProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadingProgressDialog.dismiss();
            }
        });
    }

    /**
     * 上报司机当前位置及状态
     */
    private void insertDriverLocation(String stutas) {
        // Sent without waiting on the result; the coordinates come from getGPS, which exists only
        // in mode "1".
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("driverId", UserUtil.getLoginUID());
        map.put("duseLocationLongitude", String.valueOf(getGPS.getLongitude()));
        map.put("duseLocationLatitude", String.valueOf(getGPS.getLatitude()));
        map.put("locationStatus", stutas);
        map.put("sing", UserSPManager.getVlaueByKey("sing"));
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/insertDriverLocation", params.getRequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The flag is read but not acted on; a missing key only prints a stack trace.
                    response.getInt("flag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Modes "2" and "4" just close. Other modes bring an existing IndentActivity forward,
        // where SINGLE_TOP and REORDER_TO_FRONT avoid stacking a second instance, and then close
        // this screen.
        if ("2".equals(flag) || "4".equals(flag)) {
            closeActivity();
        } else {
            Intent intent = new Intent();
            intent.setClass(CarFareActivity.this,
                    IndentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentTo(intent);
            closeActivity();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toBack:
                if ("2".equals(flag) || "4".equals(flag)) {
                    closeActivity();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CarFareActivity.this,
                            IndentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intentTo(intent);
                    closeActivity();
                }
                break;
            case R.id.confirm:
                confirmGetMoney.setVisibility(View.GONE);
                break;
            case R.id.callCK:
                // The customer number is unknown until an order exists, so a null order shows the
                // network message instead.
                if (order == null) {// 订单未载入
                    ToastUtil.shortShow("网络故障，请检查您的网络连接");
                    break;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user places the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + order.getCustomerMobile()));
                startActivity(intent);
                break;
            case R.id.completeService:
                // In mode "1" the tip dialog opens only for an order not already completed ("5")
                // or cancelled ("6"); those two statuses get a toast instead.
                if ("1".equals(flag)) {
                    if (order == null) {// 订单未载入
                        ToastUtil.shortShow("网络故障，请检查您的网络连接");
                    } else if ("5".equals(order.getOrderStatus())) {
                        ToastUtil.shortShow("订单已完成");
                    } else if ("6".equals(order.getOrderStatus())) {
                        ToastUtil.shortShow("订单已取消");
                    } else
                        imporTantTip.setVisibility(View.VISIBLE);
                } else if ("3".equals(flag)) {
                    Intent intent2 = new Intent();
                    intent2.setClass(CarFareActivity.this,
                            IndentActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intentTo(intent2);
                    closeActivity();
                } else {
                    closeActivity();
                }
                break;
            case R.id.goOn:
                imporTantTip.setVisibility(View.GONE);
                break;
            case R.id.toSee:
                imporTantTip.setVisibility(View.GONE);
                // Confirming the tip dialog re-checks the sign the same way as initView before
                // attempting completion.
                if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis())) {
                    completeOrder();
                } else {
                    SingUtil.getSing(new SingUtil.GetSingInterface() {
                        @Override
                        public void sucess() {
                            completeOrder();
                        }

                        @Override
                        public void faild() {
                            ToastUtil.shortShow("网络故障，请检查您的网络连接");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reads order.getUseTime, so it depends on the null check made before the tip dialog opened.
     * When UIUtils.judgeCompleteOrderTime rejects the current time, no request is sent; the notice
     * text is shown in the confirm overlay instead.
     */
    private void completeOrder() {
        if (UIUtils.judgeCompleteOrderTime(order.getUseTime(),
                System.currentTimeMillis())) {
            // Uses the current time as the trip end for the timeLength calculation.
            updateIndentStatus(orderId, "5", System.currentTimeMillis());
        } else {
            completeTip.setText("注意：用车时间30分钟后才能完成订单！");
            confirmGetMoney.setVisibility(View.VISIBLE);
        }
    }
}
