/*
 * Shows a fixed page of steps for following the service account, with the app name taken from
 * Messages. The page closes when its back control is tapped.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Messages;

/**
 * 关注微信服务号：说明在微信中搜索服务号并关注
 */
public class AttentionServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_service);
        ((TextView) findViewById(R.id.title)).setText("关注服务号");
        ((TextView) findViewById(R.id.attentionTip)).setText("1. 打开微信，点击右上角“+”旁的搜索\n2. 搜索公众号“" + Messages.APP_NAME
                + "”\n3. 进入“" + Messages.APP_NAME + "”服务号，点击“关注”\n\n关注后即可在微信中收到订单、收入和提现通知。");
        // Only the toBack view gets this listener, so onClick checks for that id alone.
        findViewById(R.id.toBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toBack) {
            closeActivity();
        }
    }
}
