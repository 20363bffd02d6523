/*
 * Shows the dispatch-center number. Tapping the call control opens the dialer with that number
 * filled in, and the back control closes the page.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevia.BaseActivity;
import com.nordevia.R;

/**
 * 需要帮助：拨打调度中心电话
 */
public class NeedHelpActivity extends BaseActivity implements View.OnClickListener {
    /** 调度中心电话 */
    public static final String CENTER_PHONE = "4000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);
        ((TextView) findViewById(R.id.title)).setText("调度中心");
        ((TextView) findViewById(R.id.phone)).setText(CENTER_PHONE);
        findViewById(R.id.toBack).setOnClickListener(this);
        findViewById(R.id.call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toBack:
                closeActivity();
                break;
            case R.id.call:
                // ACTION_DIAL only fills in the dialer and leaves the user to place the call, so
                // no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CENTER_PHONE)));
                break;
        }
    }
}
