/*
 * Feedback form whose submit button accepts text of at least 20 characters, then shows a success
 * toast and closes; shorter text only shows a prompt.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cr.util.ToastUtil;
import com.nordevia.BaseActivity;
import com.nordevia.R;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.toBack).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        feed = (EditText) findViewById(R.id.feed);
        title.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toBack:
                closeActivity();
                break;
            case R.id.commit:
                // Length counts Java chars, so 19 Chinese characters are rejected; the shown
                // handler sends the text nowhere.
                if (feed.getText().toString().length() >= 20) {
                    ToastUtil.shortShow("提交成功");
                    closeActivity();
                } else
                    ToastUtil.shortShow("内容不能少于20字");
                break;
        }
    }
}
