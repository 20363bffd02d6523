/*
 * Collects a driver's vehicle details in the second registration step and decides whether the
 * driver may move on. Four checks (plate, colour, brand, owner) each keep a flag in carInfoIsok
 * and a pair of wrong/right icons. Text fields are checked when they lose focus, and the brand
 * comes from the result of CarBrandActivity. On "next", focus is first moved off the current field
 * so its check runs. Then either the first failing flag picks a toast, or all five values are
 * saved through UserSPManager and the host switches to tab 2. Cached values, when present, prefill
 * the form and mark every check passed.
 */
package com.nordevia.ui.register;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.nordevia.R;
import com.nordevia.common.Parameters;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.CarBrandActivity;

public class CarInfoFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener{

	private RegistActivity registActivity;
	private EditText carNumberText,carColor;
	private TextView carBrand;
	private EditText carMaster,carTeam;
	/**
	 * The three view arrays and carInfoIsok share one index: 0 plate number, 1 colour, 2 brand, 3
	 * owner; the team field has no slot.
	 */
	ImageView[] wrongImage = new ImageView[4];
	TextView[] wrongText = new TextView[4];
	ImageView[] rightImage = new ImageView[4];
	private boolean[] carInfoIsok = {false,false,false,false};
	/**
	 * Container of the field that last gained focus, set in onFocusChange and used by loseFouse;
	 * it stays null until one of the three checked fields is focused.
	 */
	private RelativeLayout layout;
	private View view;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the fragment to be hosted by RegistActivity; any other host throws
		// ClassCastException here.
		registActivity = (RegistActivity)getActivity();
		registActivity.titleText.setText("司机注册（2/3）");
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.car_info_fragment, container, false);
		initView(view);
		// Cached values are restored once, when the view is made, so a later resume (e.g. back from
		// the brand picker) keeps what was picked or typed.
		setData();
		return view;
	}
	
	public void onResume(){
		super.onResume();
	}
	
	private void initView(View v) {
		v.findViewById(R.id.carInfoNext).setOnClickListener(this);
		carNumberText = (EditText)v.findViewById(R.id.carNumberText);
		carColor = (EditText)v.findViewById(R.id.carColor);
		carMaster = (EditText)v.findViewById(R.id.carMaster);
		carTeam = (EditText)v.findViewById(R.id.carTeam);
		carNumberText.setOnFocusChangeListener(this);
		carColor.setOnFocusChangeListener(this);
		carMaster.setOnFocusChangeListener(this);	
		carTeam.setOnFocusChangeListener(this);	
		carBrand = (TextView)v.findViewById(R.id.carBrand);
		carBrand.setOnClickListener(this);
		wrongImage[0] = (ImageView)v.findViewById(R.id.carNumberImage);
		wrongImage[1] = (ImageView)v.findViewById(R.id.colorImage);
		wrongImage[2] = (ImageView)v.findViewById(R.id.brandImage);
		wrongImage[3] = (ImageView)v.findViewById(R.id.masterImage);
		wrongText[0] = (TextView)v.findViewById(R.id.tipCarNumber);
		wrongText[1] = (TextView)v.findViewById(R.id.tipColor);
		wrongText[2] = (TextView)v.findViewById(R.id.tipBrand);
		wrongText[3] = (TextView)v.findViewById(R.id.tipMaster);
		rightImage[0] = (ImageView)v.findViewById(R.id.icon_right_carnumber);
		rightImage[1] = (ImageView)v.findViewById(R.id.icon_right_color);
		rightImage[2] = (ImageView)v.findViewById(R.id.icon_right_brand);
		rightImage[3] = (ImageView)v.findViewById(R.id.icon_right_master);
	}

	private void saveCarInfo(){
		// Values are trimmed before saving; validation rejects blank text.
		UserSPManager.saveVlaueByKey(Parameters.CAR_NUMBER,carNumberText.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.CAR_COLOR,carColor.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.CAR_BRAND,carBrand.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.CAR_MASTER,carMaster.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.CAR_TEAM_CODE,carTeam.getText().toString().trim());
	}

	/**
	 * 获取缓存中的车辆数据
	 */
	private void setData () {
		// A cached colour is taken as the sign that car data exists; without it nothing is
		// prefilled and all flags stay false.
		if(StringUtil.isNotBlank(UserSPManager.getVlaueByKey("color"))) {
			carNumberText.setText(UserSPManager.getVlaueByKey("vehiclePlateNumber"));
			carColor.setText(UserSPManager.getVlaueByKey("color"));
			carBrand.setText(UserSPManager.getVlaueByKey("brand"));
			carMaster.setText(UserSPManager.getVlaueByKey("owner"));

			if (StringUtil.isNotBlank(UserSPManager.getVlaueByKey("inviteCode"))) {
				carTeam.setText(UserSPManager.getVlaueByKey("inviteCode"));
			}
			// Every flag is set true without checking the other cached values; the tick for the
			// last slot shows only when an invite code is cached.
			for (int i = 0; i < carInfoIsok.length; i++) {
				if(i == carInfoIsok.length-1) {
					if (StringUtil.isNotBlank(UserSPManager.getVlaueByKey("inviteCode"))) {
						rightImage[i].setVisibility(View.VISIBLE);
					}
				} else {
					rightImage[i].setVisibility(View.VISIBLE);
				}
				carInfoIsok[i] = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carInfoNext:
			loseFouse();
			// Any result other than 100 is the index of the first failing check, which is passed
			// on to wrongTips.
			if(judgeCarInfoIsok() == 100){
				saveCarInfo();
				// Values are saved only once every check passes, before the host switches tabs.
				registActivity.setTab(2);
			}else{
				wrongTips(judgeCarInfoIsok());
			}
			break;
			case R.id.carBrand:
				loseFouse();
				// The field is cleared before the picker opens, and its flag with it: if the picker
				// returns no data, the brand stays empty and unchosen.
				carBrand.setText("");
				carInfoIsok[2] = false;
				Intent intent = new Intent(getActivity(), CarBrandActivity.class);
				// Request code 50 must match the test in onActivityResult, which ignores every
				// other code.
				startActivityForResult(intent, 50);
			default:
				break;
			}
	}

	/**
	 * Maps an index from judgeCarInfoIsok to its prompt; e.g. flags {true,false,false,true} give 1
	 * and the colour prompt, while 100 falls to default and shows nothing.
	 */
	private void wrongTips(int position){
		switch (position) {
		case 0:
			ToastUtil.shortShow("请输入正确的车牌号码");
			break;
		case 1:
			ToastUtil.shortShow("请输入车辆颜色");
			break;
		case 2:
			ToastUtil.shortShow("请选择车辆品牌");
			break;
		case 3:
			ToastUtil.shortShow("请填写车辆所有人");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent leaves the field as onClick cleared it, with its flag false.
		if (data != null && requestCode == 50) {
			String car = "";
			String carBrandName = "";
			String carSeriesName = "";
			String carTypeName = "";

			if(data.hasExtra("carBrandName")){
				carBrandName = data.getStringExtra("carBrandName");
			}
			if(data.hasExtra("carSeriesName")){
				carSeriesName = data.getStringExtra("carSeriesName");
			}
			if(data.hasExtra("carTypeName")){
				carTypeName = data.getStringExtra("carTypeName");
			}
			if(data.hasExtra("car_type_id")){
				data.getStringExtra("car_type_id");
			}

			// This sentinel brand value means nothing was chosen, so the placeholder text goes
			// into the field but the check fails.
			if("没选".equals(carBrandName)){
				car = "请输入车辆型号";
			}else {
				// Example: brand "A", series "B", type "" gives "A-B", and type "C" gives "A-B-C";
				// missing extras stay "", so a result with no series still gives "A-".
				if (!carTypeName.equals("")) {
					car = carBrandName + "-" + carSeriesName + "-" + carTypeName;
				} else {
					car = carBrandName + "-" + carSeriesName;
				}
			}
			// car is never empty at this point, so only the sentinel test decides pass or fail.
			if (StringUtil.isNotEmpty(car) && !"没选".equals(carBrandName)) {
				wrongImage[2].setVisibility(View.GONE);
				wrongText[2].setVisibility(View.GONE);
				rightImage[2].setVisibility(View.VISIBLE);
				carInfoIsok[2] = true;
				carBrand.setText(car);
			}else{
				wrongImage[2].setVisibility(View.VISIBLE);
				wrongText[2].setVisibility(View.VISIBLE);
				rightImage[2].setVisibility(View.GONE);
				carInfoIsok[2] = false;
				carBrand.setText(car);
			}
		}
	}

	/**
	 * Moving focus to the focusable container makes the focused EditText lose focus, which fires
	 * onFocusChange and runs that field's check before judgeCarInfoIsok reads the flags. Does
	 * nothing while layout is null.
	 */
	private void loseFouse(){
		if(layout != null){
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			layout.requestFocus();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.carNumberText:
				// Blank or whitespace-only text fails and any other text passes; the plate's
				// format is not checked.
				if (!hasFocus) {
					if(StringUtil.isNotBlank(carNumberText.getText().toString())){
						wrongImage[0].setVisibility(View.GONE);
						wrongText[0].setVisibility(View.GONE);
						rightImage[0].setVisibility(View.VISIBLE);
						carInfoIsok[0] = true;
					}else{
						wrongImage[0].setVisibility(View.VISIBLE);
						wrongText[0].setVisibility(View.VISIBLE);
						rightImage[0].setVisibility(View.GONE);
						carInfoIsok[0] = false;
					}

				}else{
					// Storing this field's container lets loseFouse later pull focus away from it.
					layout = (RelativeLayout)view.findViewById(R.id.layout1);
				}
				break;
			case R.id.carColor:
				if (!hasFocus) {
					if(StringUtil.isNotBlank(carColor.getText().toString())){
						wrongImage[1].setVisibility(View.GONE);
						wrongText[1].setVisibility(View.GONE);
						rightImage[1].setVisibility(View.VISIBLE);
						carInfoIsok[1] = true;
					}else{
						wrongImage[1].setVisibility(View.VISIBLE);
						wrongText[1].setVisibility(View.VISIBLE);
						rightImage[1].setVisibility(View.GONE);
						carInfoIsok[1] = false;
					}

				}else{
					layout = (RelativeLayout)view.findViewById(R.id.layout2);
				}
				break;
			case R.id.carMaster:
				if (!hasFocus) {
					if(StringUtil.isNotBlank(carMaster.getText().toString())){
						wrongImage[3].setVisibility(View.GONE);
						wrongText[3].setVisibility(View.GONE);
						rightImage[3].setVisibility(View.VISIBLE);
						carInfoIsok[3] = true;
					}else{
						wrongImage[3].setVisibility(View.VISIBLE);
						wrongText[3].setVisibility(View.VISIBLE);
						rightImage[3].setVisibility(View.GONE);
						carInfoIsok[3] = false;
					}

				}else{
					layout = (RelativeLayout)view.findViewById(R.id.layout4);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 返回第一个未通过校验的项的下标，全部通过时返回100
	 */
	private int judgeCarInfoIsok(){
		// 100 means all checks passed and lies outside the index range 0 to 3.
		int flag = 100;
		for (int i = 0; i < carInfoIsok.length; i++) {
			if(!carInfoIsok[i]){
				flag = i;
				break;
			}
		}
		return flag;
	}
}
