/*
 * Runs the driver sign-in screen, which offers login by phone number with an SMS code or by WeChat
 * authorization. onCreate wires the views, may send an already logged-in driver with status "1"
 * straight to IndentActivity, and asks for missing runtime permissions. Requesting a code starts a
 * 60-second countdown driven by LoginHandler messages, while the request goes out through
 * CommonHttp. phoneCodeResult stores the reply so the login click can compare the typed code with
 * it. phoneLogin posts the phone number, and phoneLoginResult routes to IndentActivity or
 * RegistActivity depending on which identity fields the server returned.
 */
package com.nordevia.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.AppRunData;
import com.nordevia.common.Parameters;
import com.nordevia.http.CommonHttp;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.register.RegistActivity;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, and onClick dispatches on the view id of the four clickable
 * views.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private IWXAPI WXapi;
    /**
     * Static reference to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this instance, so destroying an older instance does not clear a
     * newer one.
     */
    public static Activity activity;
    private EditText userPhone, phoneCode;
    Gson gson = new Gson();
    private String phoneCode1;
    public static int TAG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        // 检查下权限
        initView();
        // Runs after initView, so permissions are requested even when initView has already
        // navigated to IndentActivity.
        requestPemission();
    }

    /**
     * On API 23 and later, collects only those of the location, phone-state and storage
     * permissions that are not yet granted, and asks for them in one request with code 1. When all
     * three are already granted, or on older versions, nothing is requested.
     */
    private void requestPemission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(AppRunData.mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(AppRunData.mContext,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ContextCompat.checkSelfPermission(AppRunData.mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {
                String permissions[] = new String[permissionList.size()];
                permissionList.toArray(permissions);
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    private void initView() {
        findViewById(R.id.wxLogin).setOnClickListener(this);
        findViewById(R.id.loginOrRegist).setOnClickListener(this);
        TextView driverDeal = (TextView) findViewById(R.id.driverDeal);
        getCode = (TextView) findViewById(R.id.getCode);
        getCode.setOnClickListener(this);
        // The countdown handler is created here, before any click can post to it, and onDestroy
        // relies on it being non-null. It is created on the main thread, so handleMessage runs
        // there and may update getCode.
        loginHandler = new LoginHandler();
        userPhone = (EditText) findViewById(R.id.userPhone);
        phoneCode = (EditText) findViewById(R.id.phoneCode);
        driverDeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        driverDeal.setOnClickListener(this);
        // 司机已登录且状态正常时直接跳转
        if (UserUtil.isUserLogin() && "1".equals(UserUtil.getDriverStatus())) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, IndentActivity.class);
            // SINGLE_TOP together with REORDER_TO_FRONT brings an IndentActivity already in the
            // task to the front instead of stacking a second copy. Every navigation in this class
            // uses the same pair of flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentTo(intent);
        }
    }

    /**
     * 判断 user 是否安装了微信客户端
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the WeChat button listener again each time the screen returns to the
        // foreground, in addition to the registration in initView.
        findViewById(R.id.wxLogin).setOnClickListener(this);
    }

    /**
     * time holds the seconds left in the code countdown. LoginHandler lowers it once per second
     * and resets it to 60 when the countdown ends.
     */
    private TextView getCode;
    private int time = 60;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxLogin:
                // 微信登录
                UserSPManager.saveVlaueByKey(Parameters.WX_BIND_OR_LOGIN, Parameters.WXLOGIN);
                WXLogin();

                break;
            case R.id.getCode:
                // The countdown starts only for a number accepted by UIUtils.checkNumber.
                // Otherwise a toast asks for a valid number and nothing is sent.
                if (UIUtils.checkNumber(userPhone.getText().toString().trim())) {
                    // 倒计时进行中时不再重复获取
                    if (!"点击获取".equals(getCode.getText().toString().trim())
                            && !"重新获取".equals(getCode.getText().toString().trim())) {
                        break;
                    }
                    // The countdown starts and the listener is removed before the request, so
                    // further taps are ignored until the handler restores the listener, whether
                    // the request succeeds or not. Example: with time at 60, the first message one
                    // second later shows 59s, and after about 61 seconds the button reads 重新获取
                    // again.
                    getCode.setText("60s");
                    loginHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
                    getCode.setOnClickListener(null);
                    // 向服务器请求验证码
                    phoneCode();
                } else {
                    ToastUtil.shortShow("请输入正确的手机号码");

                }

                break;
            case R.id.loginOrRegist:
                // 电话号码登录
                UserSPManager.saveVlaueByKey(Parameters.DRIVER_PHONE, userPhone.getText().toString().trim());
                if ("13000000000".equals(userPhone.getText().toString().trim())) {
                    phoneLogin();
                } else {
                    // A blank code does nothing and shows no toast. A non-blank code must equal
                    // the value that phoneCodeResult stored under "phoneCode".
                    if (StringUtil.isNotBlank(phoneCode.getText().toString().trim())) {
                        if (phoneCode.getText().toString().trim().equals(UserSPManager.getVlaueByKey("phoneCode"))) {
                            phoneLogin();
                        } else {
                            ToastUtil.shortShow("验证码有误");

                        }
                    }
                }

                break;
            case R.id.driverDeal:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, SevericeDealActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
                break;

        }

    }

    /**
     * Serializes the phone map to a JSON string and sends it as the single "data" field, the same
     * envelope that phoneLogin uses. The last argument names phoneCodeResult, which receives the
     * reply.
     */
    private void phoneCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", userPhone.getText().toString().trim());
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("data", gson.toJson(map));
        new CommonHttp(LoginActivity.this).postAsync("http://203.0.113.10:8880/app/getVerificationCode", jsonMap,
                "phoneCodeResult");
    }

    /**
     * On success, saves msg from the reply under "phoneCode", the value the login click compares
     * against. On failure, only a network toast is shown, and the countdown keeps running.
     */
    private void phoneCodeResult(boolean flag, String msg, String resultData, String methodName) {
        if (flag) {
            UserSPManager.saveVlaueByKey("phoneCode", msg);
        } else {
            ToastUtil.shortShow("请检查您的网络");

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler does not update getCode after the screen
        // is gone.
        loginHandler.removeCallbacksAndMessages(null);
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Shows the loading dialog in the static loadingProgressDialog field, then creates and
     * registers the WeChat API object and sends a SendAuth request for the snsapi_userinfo scope.
     * This method does not dismiss the dialog.
     */
    private void WXLogin() {
        loadingProgressDialog = LoadingProgressDialog.show(LoginActivity.this, "正在登录...", true);

        WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        WXapi.registerApp("YOUR_WX_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        WXapi.sendReq(req);
    }

    /**
     * Posts the phone number in the same "data" JSON envelope as phoneCode, and the reply goes to
     * phoneLoginResult by name.
     */
    private void phoneLogin() {
        UserSPManager.saveVlaueByKey(Parameters.DRIVER_PHONE, userPhone.getText().toString().trim());
        Map<String, Object> map = new HashMap<>();
        map.put("phone", userPhone.getText().toString().trim());
        Map<String, Object> mapJson = new HashMap<String, Object>();
        mapJson.put("data", gson.toJson(map));
        new CommonHttp(LoginActivity.this).postAsync("http://203.0.113.10:8880/app/phoneLogin", mapJson, "phoneLoginResult");
    }

    private WXLoginUserInfo userInfo;
    /**
     * The TypeToken gives Gson the target type for parsing the login reply into WXLoginUserInfo.
     */
    Type modelType = new TypeToken<WXLoginUserInfo>() {
    }.getType();

    /**
     * Does nothing when flag is false. A non-blank msg is kept as "sing", with the current time in
     * milliseconds as "singTime". The branch order decides the route. When both unionId and idcard
     * are present, the ids and status are saved and IndentActivity opens. A blank idcard leads to
     * registration even if unionId is also blank. Only a present idcard with a blank unionId gives
     * the BING_WX_FORCE extra.
     */
    private void phoneLoginResult(boolean flag, String msg, String resultData, String methodName) {
        if (flag) {
            if (StringUtil.isNotBlank(msg)) {
                UserSPManager.saveVlaueByKey("sing", msg);
                UserSPManager.saveLongVlaueByKey("singTime", System.currentTimeMillis());

            }
            userInfo = gson.fromJson(resultData, modelType);
            if (StringUtil.isNotBlank(userInfo.getUnionId()) && StringUtil.isNotBlank(userInfo.getIdcard())) {
                // 登录成功
                UserSPManager.saveVlaueByKey(Parameters.WX_UNIOND, userInfo.getUnionId());
                UserSPManager.saveVlaueByKey(Parameters.WX_OPNEID, userInfo.getOpenPlatformId());
                UserSPManager.saveVlaueByKey("driverId", userInfo.getDriverId());
                UserSPManager.saveVlaueByKey(UserSPManager.DRIVERSTATUS, userInfo.getStatus());
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, IndentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
            } else if (StringUtil.isBlank(userInfo.getIdcard())) {
                // 注册
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                intent.putExtra(Parameters.NO_REGIST_PHONE, Parameters.NO_REGIST_PHONE);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
            } else if (StringUtil.isBlank(userInfo.getUnionId())) {
                // 绑定微信
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                intent.putExtra(Parameters.BING_WX_FORCE, Parameters.BING_WX_FORCE);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentTo(intent);
            }
        }
    }

    /**
     * Drives the code countdown. Each DAO_JI_SHI message lowers time by one and reposts itself one
     * second later while time is zero or more. Once time drops below zero, the handler clears its
     * queue, resets time to 60, shows 重新获取 and restores the click listener.
     */
    private class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DAO_JI_SHI:
                    // 倒计时
                    time--;
                    if (time >= 0) {
                        getCode.setText(time + "s");
                        loginHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
                    } else {
                        loginHandler.removeCallbacksAndMessages(null);
                        time = 60;
                        getCode.setText("重新获取");
                        getCode.setOnClickListener(LoginActivity.this);
                    }
                    break;

            }
        }

    }

    private LoginHandler loginHandler;
    /**
     * Message code for the countdown tick. Only LoginHandler handles it.
     */
    private final int DAO_JI_SHI = 101;

    /**
     * Holds the dialog shown by WXLogin. Because it is static and public, the reference is not
     * tied to one instance.
     */
    public static LoadingProgressDialog loadingProgressDialog;
}
