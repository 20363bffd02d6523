/*
 * Shows the driver usage agreement screen, titled with Messages.APP_NAME plus fixed text, and
 * closes when the back button is pressed.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Messages;

public class SevericeDealActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_deal);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(Messages.APP_NAME + "司机" + "使用协议");
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

}
