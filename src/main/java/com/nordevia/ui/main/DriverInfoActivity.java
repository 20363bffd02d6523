/*
 * Displays the logged-in driver's profile. onCreate makes sure the stored sign is valid,
 * refreshing it through SingUtil.getSing if needed, and then getData posts the user's union id. A
 * successful response is parsed into a WXLoginUserInfo that inflateView writes into the avatar,
 * name, phone, car and plate views; getCarType turns the vehicle level code into a label.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.ImageLoadUtil;
import com.cr.util.QiniuUtil;
import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gson type used to parse the "data" string of the profile response.
     */
    Type driverInfo = new TypeToken<WXLoginUserInfo>() {
    }.getType();
    Gson gson = new GsonBuilder().create();
    WXLoginUserInfo driverInfoModel;
    //填充的View
    private ImageView driverHeader;
    private TextView drivferName;
    private TextView driverNumber;
    private TextView carStyle;
    private TextView carNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_info_activity);
        initView();
        // The profile is requested at once if UIUtils.juageSingTime accepts the stored singTime;
        // otherwise it is requested only after a sign refresh succeeds, and a failed refresh shows
        // a network toast.
        if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis()))
            getData();
        else {
            SingUtil.getSing(new SingUtil.GetSingInterface() {
                @Override
                public void sucess() {
                    getData();
                }

                @Override
                public void faild() {
                    ToastUtil.shortShow("网络故障，请检查您的网络连接");
                }
            });
        }
    }

    /**
     * 获取个人信息
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        // Unlike the order screens, this request is keyed by UserUtil.getUID under "unionId", not
        // by the login id.
        map.put("unionId", UserUtil.getUID());
        map.put("sing", UserSPManager.getVlaueByKey("sing"));
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectDriverInfo", params.getRequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a flag of 1 fills the model; other flags and parse errors leave the
                    // views as laid out.
                    if (response.getInt("flag") == 1) {
                        driverInfoModel = gson.fromJson(response.getString("data"), driverInfo);
                        inflateView();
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

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("个人信息");
        driverHeader = (ImageView) findViewById(R.id.driverHeader);
        drivferName = (TextView) findViewById(R.id.driverName);
        driverNumber = (TextView) findViewById(R.id.driverNumber);
        carStyle = (TextView) findViewById(R.id.carStyle);
        carNumber = (TextView) findViewById(R.id.carNumber);
        findViewById(R.id.toBack).setOnClickListener(this);
    }

    private void inflateView() {
        if (driverInfoModel != null) {
            // The avatar URL is built by QiniuUtil at the pixel size of dip_90, and the image is
            // loaded as a circle.
            ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(driverInfoModel.getPersonImg(), getResources().getDimensionPixelSize(R.dimen.dip_90)),
                    driverHeader, 0);
            drivferName.setText(driverInfoModel.getName());
            driverNumber.setText(driverInfoModel.getPhone());
            // Shows the brand with the level label in brackets, e.g. brand plus level "14" gives
            // brand + "(十座小巴)".
            carStyle.setText(driverInfoModel.getBrand() + "(" + getCarType(driverInfoModel.getVehicleLevel()) + ")");
            carNumber.setText(driverInfoModel.getVehiclePlateNumber());
        }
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
     * Maps vehicle level codes to labels; any unlisted code or null falls back to "舒适型", the same
     * label as "2".
     */
    private String getCarType(String type) {
        if ("1".equals(type))
            return "经济型";
        else if ("2".equals(type))
            return "舒适型";
        else if ("3".equals(type))
            return "豪华型";
        else if ("4".equals(type))
            return "奢华型";
        else if ("5".equals(type))
            return "商务型";
        else if ("14".equals(type))
            return "十座小巴";
        else if ("18".equals(type))
            return "豪华商务型";
        else if ("20".equals(type))
            return "八座小巴";
        else
            return "舒适型";
    }
}
