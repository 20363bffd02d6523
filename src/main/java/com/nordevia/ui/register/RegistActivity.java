/*
 * Hosts the three registration steps (driver info, car info, pictures) in one container and
 * switches between them with show/hide transactions in setTab. Intent extras decide whether the
 * WX-binding overlay opens at once and, through the public isPhoneLogin that DriverInfoFragment
 * reads, whether phone verification is asked. The overlay button starts a WX authorization or
 * opens IndentActivity, depending on its label.
 */
package com.nordevia.ui.register;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.util.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Parameters;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.util.UserUtil;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout frameLayout;
	/**
	 * Created fresh in initView; curIndex marks the one shown.
	 */
	Fragment[] fragments = new Fragment[3];
	private int curIndex = 0;
	private IWXAPI WXapi;
	private String isBindWx;
	public TextView titleText;
	public String isPhoneLogin;
	public RelativeLayout commitSuccsee;	//审核通过成功以及微信绑定界面
	public TextView iKnow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);	//分栏每次新建（见 initView），不恢复系统保存的旧 Fragment
		setContentView(R.layout.regist_activity);
		isBindWx = getIntent().getStringExtra(Parameters.BING_WX_FORCE);
		isPhoneLogin = getIntent().getStringExtra(Parameters.NO_REGIST_PHONE);
		initView();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.content, fragments[0]);
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		frameLayout = (FrameLayout) findViewById(R.id.content);
		fragments[0] = new DriverInfoFragment();
		fragments[1] = new CarInfoFragment();
		fragments[2] = new UploadPictureFragment();
		commitSuccsee = (RelativeLayout)findViewById(R.id.commitSuccsee);		//审核通过成功以及微信绑定界面
		titleText = (TextView)findViewById(R.id.titleText);
		iKnow= (TextView)findViewById(R.id.iKnow);
		iKnow.setOnClickListener(this);
		// The label is the state that onClick branches on: a logged-in user gets "知道了" and
		// navigation, others get binding, and a forced bind overrides both and shows the overlay.
		if (StringUtil.isNotEmpty(UserUtil.getLoginUID())) {
			iKnow.setText("知道了");
		}else {
			iKnow.setText("绑定微信");
		}
		if (Parameters.BING_WX_FORCE.equals(isBindWx)) {
			commitSuccsee.setVisibility(View.VISIBLE);
			iKnow.setText("绑定微信");
		}
	}
	
	//设置分栏布局.
	public void setTab(int index) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Show and hide run no lifecycle callbacks, so onResume and onPause are called by hand.
		if (fragments[index].isAdded()) {
			fragments[index].onResume();
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.content, fragments[index]);
		}
		fragments[curIndex].onPause();
		transaction.hide(fragments[curIndex]);
		transaction.commit();
		curIndex = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iKnow:	//弹出窗按钮
			if ("绑定微信".equals(iKnow.getText().toString().trim())) {
				// Stores that the pending WX result is a bind, not a login.
				UserSPManager.saveVlaueByKey(Parameters.WX_BIND_OR_LOGIN, Parameters.WX_BIND);
				WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
				WXapi.registerApp("YOUR_WX_APP_ID");
			    final SendAuth.Req req = new SendAuth.Req();
			    req.scope = "snsapi_userinfo";
			    req.state = "wechat_sdk_demo";
			    WXapi.sendReq(req);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, IndentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentTo(intent);
			}
			break;
		}
	}
	
}
