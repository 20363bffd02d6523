/*
 * First step of driver registration: collects name, ID card, archives number, license date,
 * service city and, in phone sign-up, a phone number with its SMS code. Each text field is checked
 * when it loses focus, and the result is kept in driverInfoIsok, which also drives the red error
 * views and the green check icons. The date and city come from overlay pickers that set their
 * flags when they close. Next forces focus off the current field so its check runs, then either
 * toasts the first failing field or saves every value to UserSPManager and asks RegistActivity for
 * tab 1. The code button first asks the server whether the phone is registered, then requests a
 * code and runs a 60-second countdown on a Handler.
 */
package com.nordevia.ui.register;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.util.AppUtil;
import com.cr.util.DateUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordevia.R;
import com.nordevia.common.Parameters;
import com.nordevia.http.CommonHttp;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.UIUtils;
import com.nordevia.widget.CityPicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册 司机信息
 */
public class DriverInfoFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener  {
	private View view;
	private EditText driverName,driverCard,driverNumber,driverprovide,phoneCode;
	private TextView driverdate,driverCity;
	/**
	 * Error icon and tip text per field, indexed like driverInfoIsok: 0 name, 1 ID card, 2
	 * archives number, 3 date, 4 city, 5 phone, 6 code.
	 */
	ImageView[] wrongImage = new ImageView[7];
	TextView[] wrongText = new TextView[7];
	TextView getCode;
	
	private DatePicker datePicker;
	private Calendar c;
	private RelativeLayout datePickerP,sanji;
	private CityPicker cityPicker;
	private RegistActivity registActivity;
	private DriverInfoHandler loginHandler;
	private final int DAO_JI_SHI = 101;
	/**
	 * Seconds left in the code countdown; set back to 60 when the countdown ends.
	 */
	private int time = 60;
	/**
	 * Per-field validity, same indices as wrongImage. Index 4 (city) starts true, so the city only
	 * blocks Next after a confirm with an empty city clears it; indices 5 and 6 are set again in
	 * initView depending on the sign-up mode.
	 */
	private boolean[] driverInfoIsok = new boolean[] {false,false,false,false,true,false,false};
	/**
	 * Row of the field that last gained focus; loseFouse moves focus to it so that field's blur
	 * check runs. Null until some field has been focused.
	 */
	RelativeLayout layout = null;
	Gson gson = new GsonBuilder().create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Requires titleText to exist already: RegistActivity.onCreate runs initView before adding
        // this fragment, and the cast fails under any other host activity.
        registActivity = ((RegistActivity) getActivity());
        registActivity.titleText.setText("司机注册（1/3）");
        // Created on the thread running onCreate, the main thread, so countdown messages can
        // update getCode directly.
        loginHandler = new DriverInfoHandler();
	}
	
	@Override
	public void onResume() {
		// RegistActivity.setTab calls this by hand when it re-shows the tab, so a return to this
		// step starts with the city overlay closed.
		super.onResume();
		if (sanji != null) {
			sanji.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.driverinfo_fragment, container, false);
		initView(view);
		setData();	//缓存只在建立界面时填入一次，回到界面时不覆盖已填写的内容
		return view;
	}

	private void initView(View v) {
		v.findViewById(R.id.driverInfoNext).setOnClickListener(this);
		driverName = (EditText) v.findViewById(R.id.driverName);
		driverName.setOnFocusChangeListener(this);
		driverCard = (EditText) v.findViewById(R.id.driverCard);
		driverCard.setOnFocusChangeListener(this);
		driverprovide = (EditText) v.findViewById(R.id.driverprovide);
		driverNumber = (EditText) v.findViewById(R.id.driverNumber);
		driverNumber.setOnFocusChangeListener(this);
		driverprovide.setOnFocusChangeListener(this);
		phoneCode = (EditText) v.findViewById(R.id.phoneCode);
		phoneCode.setOnFocusChangeListener(this);
		driverdate = (TextView) v.findViewById(R.id.driverdate);
		driverdate.setOnClickListener(this);
		driverCity = (TextView) v.findViewById(R.id.driverCity);
		driverCity.setOnClickListener(null);
		getCode = (TextView) v.findViewById(R.id.getCode);
		//图片提示
		wrongImage[0] = (ImageView) v.findViewById(R.id.nameImage);
		wrongImage[1] = (ImageView) v.findViewById(R.id.cardImage);
		wrongImage[2] = (ImageView) v.findViewById(R.id.provideImage);
		wrongImage[3] = (ImageView) v.findViewById(R.id.dateImage);
		wrongImage[4] = (ImageView) v.findViewById(R.id.cityImage);
		wrongImage[5] = (ImageView) v.findViewById(R.id.numberImage);
		wrongImage[6] = (ImageView) v.findViewById(R.id.codeImage);
		//绿色选中图标
		rightImage[0] = (ImageView) v.findViewById(R.id.icon_right_name);
		rightImage[1] = (ImageView) v.findViewById(R.id.icon_right_card);
		rightImage[2] = (ImageView) v.findViewById(R.id.icon_right_provide);
		rightImage[3] = (ImageView) v.findViewById(R.id.icon_right_date);
		rightImage[4] = (ImageView) v.findViewById(R.id.icon_right_city);
		rightImage[5] = (ImageView) v.findViewById(R.id.icon_right_code);
		//文字提示
		wrongText[0] = (TextView) v.findViewById(R.id.tipDriverName);
		wrongText[1] = (TextView) v.findViewById(R.id.tipDriverCard);
		wrongText[2] = (TextView) v.findViewById(R.id.tipDriverProvide);
		wrongText[3] = (TextView) v.findViewById(R.id.tipDriverDate);
		v.findViewById(R.id.getCode).setOnClickListener(this);
		wrongText[4] = (TextView) v.findViewById(R.id.tipcity);
		wrongText[5] = (TextView) v.findViewById(R.id.tipdriverNumber);
		wrongText[6] = (TextView) v.findViewById(R.id.tipcode);
		cityPicker = (CityPicker) v.findViewById(R.id.citypicker);
		//时间控件
		datePickerP = (RelativeLayout) v.findViewById(R.id.datePickerP);
		sanji = (RelativeLayout) v.findViewById(R.id.sanji);
		datePickerP.setOnClickListener(this);
		sanji.setOnClickListener(this);
		getCode = (TextView) v.findViewById(R.id.getCode);
		datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		// License dates cannot lie in the future.
		datePicker.setMaxDate(System.currentTimeMillis());
		// Captured once; initDatePicker with year 0 starts the picker at this moment's date, not
		// the time the picker is opened.
		c = Calendar.getInstance();
		RelativeLayout layout6 = (RelativeLayout) v.findViewById(R.id.layout6);
		RelativeLayout layout7 = (RelativeLayout) v.findViewById(R.id.layout7);
		// In NO_REGIST_PHONE mode the phone and code rows are hidden and their flags forced true,
		// so judgeDriverInfoIsok skips them; otherwise both flags must be earned in onFocusChange.
		if (Parameters.NO_REGIST_PHONE.equals(registActivity.isPhoneLogin)) {	//正常登陆,则不需要手机验证.
			layout6.setVisibility(View.GONE); layout7.setVisibility(View.GONE);
			v.findViewById(R.id.layout5Line).setVisibility(View.GONE); v.findViewById(R.id.layout6Line).setVisibility(View.GONE);
			driverInfoIsok[5] = true; driverInfoIsok[6] = true;
		}else {
			layout6.setVisibility(View.VISIBLE); layout7.setVisibility(View.VISIBLE);
			v.findViewById(R.id.layout5Line).setVisibility(View.VISIBLE); v.findViewById(R.id.layout6Line).setVisibility(View.VISIBLE);
			driverInfoIsok[5] = false; driverInfoIsok[6] = false;
		}
	}

	private void setData(){
		// Prefills only when a cached ID card exists.
		if (StringUtil.isNotBlank(UserSPManager.getVlaueByKey("idcard"))) {
			driverName.setText(UserSPManager.getVlaueByKey("name"));
			driverCard.setText(UserSPManager.getVlaueByKey("idcard"));
			driverNumber.setText(UserSPManager.getVlaueByKey("phone"));
			driverprovide.setText(UserSPManager.getVlaueByKey("archivesNumber"));
			driverdate.setText(UserSPManager.getVlaueByKey("getLicenseDate"));
			driverCity.setText(UserSPManager.getVlaueByKey("choiceCity"));
			// length - 2 is 5, so indices 0–4 (name through city) are marked valid with green
			// icons; the phone and code flags keep what initView set, so in phone mode the code
			// still has to be entered again.
			for (int i = 0; i < driverInfoIsok.length - 2; i++) {
				rightImage[i].setVisibility(View.VISIBLE);
				driverInfoIsok[i] = true;
			}
		}
	}
	//本地保存司机注册信息.
	private void saveDriverInfo(){
		UserSPManager.saveVlaueByKey(Parameters.DRIVER_NAME, driverName.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.DRIVER_IDCARD, driverCard.getText().toString().trim());
		// A blank phone, as when the phone rows are hidden, leaves any earlier saved phone in
		// place instead of overwriting it with an empty string.
		if (StringUtil.isNotBlank(driverNumber.getText().toString().trim())) {
			UserSPManager.saveVlaueByKey(Parameters.DRIVER_PHONE, driverNumber.getText().toString().trim());
		}
		UserSPManager.saveVlaueByKey(Parameters.DRIVER_ARCHIVES_NUMBER, driverprovide.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.DRIVER_GET_LICESE_DATE, driverdate.getText().toString().trim());
		UserSPManager.saveVlaueByKey(Parameters.CHOICE_CITY, driverCity.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// An empty picker result keeps the overlay open and marks the city invalid.
			if (StringUtil.isNotEmpty(cityPicker.getCity_string())) {
				driverCity.setText(cityPicker.getCity_string());
				sanji.setVisibility(View.GONE);
				rightImage[4].setVisibility(View.VISIBLE);
				wrongImage[4].setVisibility(View.GONE);wrongText[4].setVisibility(View.GONE);
				driverInfoIsok[4] = true;
			}else {
				wrongImage[4].setVisibility(View.VISIBLE); wrongText[4].setVisibility(View.VISIBLE); rightImage[4].setVisibility(View.GONE);
				driverInfoIsok[4] = false;
			}
			break;
		case R.id.getCode:
			phoneLogin();
			break;
		// Cancel and confirm listeners are detached on close and attached again in the driverCity
		// case each time the overlay opens.
		case R.id.cancle:
			sanji.setVisibility(View.GONE);
			view.findViewById(R.id.cancle).setOnClickListener(null);
			view.findViewById(R.id.confirm).setOnClickListener(null);
			break;
		case R.id.driverdate:
			AppUtil.hideKeywordMethod(registActivity);
			// With no date yet, the picker starts at today and the field is filled with today's
			// date at once, so closing without scrolling still leaves a date.
			if ("".equals(driverdate.getText().toString().trim())) {//获取日期控件初始日期
				initDatePicker(0, 0, 0);
				driverdate.setText(DateUtil.getDate()); //获取目前日期.
				datePickerP.setVisibility(View.VISIBLE);
			} else {
				// Only text starting with "2" is parsed back into the picker; any other non-empty
				// text leaves the picker closed.
				if ("2".equals(driverdate.getText().toString().trim()
						.substring(0, 1))) {
					int[] i = DateUtil.getYMD(driverdate.getText().toString()
							.trim());
					// The text holds a 1-based month, since the picker listener writes monthOfYear
					// + 1, so one is subtracted for the 0-based DatePicker.
					initDatePicker(i[0], i[1] - 1, i[2]);
					datePickerP.setVisibility(View.VISIBLE);
				}
			}
			loseFouse();
			break;
		case R.id.driverCity:
			loseFouse();
			sanji.setVisibility(View.VISIBLE);
			view.findViewById(R.id.cancle).setOnClickListener(this);
			view.findViewById(R.id.confirm).setOnClickListener(this);
			break;
		case R.id.driverInfoNext:
			// Moving focus to the last focused row fires that field's onFocusChange check before
			// the flags are read.
			loseFouse();
			// judgeDriverInfoIsok gives 100 when every flag is true, else the first false index,
			// which wrongTips maps to a toast; a good name with a bad ID card gives 1.
			if (judgeDriverInfoIsok() != 100) {
				wrongTips(judgeDriverInfoIsok());
			}else {
				saveDriverInfo();
				// Moves RegistActivity to the car-info tab at index 1.
				registActivity.setTab(1);
			}
			break;
		case R.id.datePickerP:	//关闭日期选择控件
			// Tapping the overlay background closes the picker and accepts whatever date the field
			// now holds.
			datePickerP.setVisibility(View.GONE);
			rightImage[3].setVisibility(View.VISIBLE);
			wrongImage[3].setVisibility(View.GONE);
			wrongText[3].setVisibility(View.GONE);
			driverInfoIsok[3] = true;
			break;
		}
		
	}
	
	/**
	 * 手机号检验
	 **/
	private void phoneLogin() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", driverNumber.getText().toString().trim());
	    Map<String, Object> mapJson = new HashMap<String, Object>();
	    mapJson.put("data", gson.toJson(map));
        // Asks the server about this phone; the last argument is the name of phoneLoginResult,
        // which handles the outcome.
        new CommonHttp(this).postAsync("http://203.0.113.10:8880/app/phoneLogin", mapJson,"phoneLoginResult");
	}
	private void phoneLoginResult(boolean success, String message,
			String resultData, String methodName) {
		if (success) {
			// A blank or "{}" result counts as the number being free; any other data toasts that
			// it is already registered.
			if (StringUtil.isBlank(resultData) || "{}".equals(resultData)) {
				if (UIUtils.checkNumber(driverNumber.getText().toString().trim())) {
					// Starts only while getCode shows its idle or retry label; during the "Ns"
					// countdown a repeat does nothing, and the click listener is removed until the
					// countdown ends.
					if ("验证码".equals(getCode.getText().toString().trim()) || "重新获取".equals(getCode.getText().toString().trim())) {
						getCode.setText("60s");
						// The first tick, one second later, shows 59s.
						loginHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
						getCode.setOnClickListener(null);
						phoneCode();
					}
				} else {
					ToastUtil.shortShow("请输入正确的手机号码");
				}
			} else {
				ToastUtil.shortShow("该手机号已被注册");
			}
		}else {
			ToastUtil.shortShow("请检查您的网络");
		}
		
	}
	//错误提示
	private void wrongTips(int position) {
		switch (position) {
		case 0:
			ToastUtil.shortShow("请输入真实姓名");
			break;
		case 1:
			ToastUtil.shortShow("请输入正确的身份证号码");
			break;
		case 2:
			ToastUtil.shortShow("请输入正确的驾驶证号码");
			break;
		case 3:
			ToastUtil.shortShow("请选择领证日期");
			break;
		case 4:
			ToastUtil.shortShow("请选择服务城市");
			break;
		case 5:
			ToastUtil.shortShow("请输入正确的手机号码");
			break;
		case 6:
			ToastUtil.shortShow("验证码有误");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Making the row focusable and requesting focus pulls focus off the EditText inside it, which
	 * fires onFocusChange with hasFocus false. Does nothing while no field has been focused yet.
	 */
	private void loseFouse() {
		if (layout != null) {
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			layout.requestFocus();
		}
	}

	/**
	 * 初始化datePicker, year为0时使用当前日期
	 * @param year
	 * @param month
	 * @param day
	 */
    private void initDatePicker(int year ,int month ,int day) {
		if (year == 0) {
			datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view,
								int year, int monthOfYear, int dayOfMonth) {
							// Choosing 8 March 2015 gives monthOfYear 2 and the text "2015年3月8日",
							// whose leading "2" lets the driverdate click parse it back.
							driverdate.setText(year + "年" + (monthOfYear + 1) + "月"
									+ dayOfMonth + "日");
						}
					});
		}else {
			datePicker.init(year, month,
					day, new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							driverdate.setText(year + "年" + (monthOfYear + 1) + "月"
									+ dayOfMonth + "日");
						}
					});
		}
	}
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.phoneCode:
			// Each case follows one pattern: on blur it validates and sets the error views, green
			// icon and flag; on focus it records its row for loseFouse.
			if (!hasFocus) {
				String dxCode = phoneCode.getText().toString().trim();
				// Compared with the code stored by phoneCodeResult; before any code arrives, code
				// is null, equals returns false and flag 6 stays false. rightImage[5] is the
				// code's green icon.
				if (dxCode.equals(code)) {
					wrongImage[6].setVisibility(View.GONE);wrongText[6].setVisibility(View.GONE); rightImage[5].setVisibility(View.VISIBLE); driverInfoIsok[6] = true;
				} else {
					wrongImage[6].setVisibility(View.VISIBLE); wrongText[6].setVisibility(View.VISIBLE);rightImage[5].setVisibility(View.GONE); driverInfoIsok[6] = false;
				}
			} else {
				layout = (RelativeLayout) view.findViewById(R.id.layout7);
			}
			break;
		case R.id.driverName:
			if (!hasFocus) {
				String name = driverName.getText().toString().trim();
				if (UIUtils.checkName(name)) {
					wrongImage[0].setVisibility(View.GONE);wrongText[0].setVisibility(View.GONE); rightImage[0].setVisibility(View.VISIBLE);  driverInfoIsok[0] = true;
				} else {
					wrongImage[0].setVisibility(View.VISIBLE); wrongText[0].setVisibility(View.VISIBLE);rightImage[0].setVisibility(View.GONE);  driverInfoIsok[0] = false;
				}
			} else {
				layout = (RelativeLayout) view.findViewById(R.id.layout1);
			}
			break;
		case R.id.driverNumber:
			if (!hasFocus) {
				String number = driverNumber.getText().toString().trim();
				if (UIUtils.checkNumber(number)) {
					wrongImage[5].setVisibility(View.GONE);wrongText[5].setVisibility(View.GONE);
					// A valid number reveals the get-code button; the phone row has no green icon.
					getCode.setVisibility(View.VISIBLE);
					driverInfoIsok[5] = true;
				} else {
					wrongImage[5].setVisibility(View.VISIBLE); wrongText[5].setVisibility(View.VISIBLE);
					getCode.setVisibility(View.GONE);
					driverInfoIsok[5] = false;
				}
			} else {
				layout = (RelativeLayout) view.findViewById(R.id.layout3);
			}
			break;
		case R.id.driverCard:
			if (!hasFocus) {
				String driverCards = driverCard.getText().toString().trim();
				if (UIUtils.checkCardId(driverCards)) {
					wrongImage[1].setVisibility(View.GONE);wrongText[1].setVisibility(View.GONE);
					rightImage[1].setVisibility(View.VISIBLE); driverInfoIsok[1] = true;
				} else {
					wrongImage[1].setVisibility(View.VISIBLE); wrongText[1].setVisibility(View.VISIBLE);
					rightImage[1].setVisibility(View.GONE); driverInfoIsok[1] = false;
				}
			} else {
				layout = (RelativeLayout) view.findViewById(R.id.layout2);
			}
			break;
		case R.id.driverprovide:
			if (!hasFocus) {
				String driverPrivide = driverprovide.getText().toString().trim();
				// The archives number is only checked for being non-blank.
				if (StringUtil.isNotBlank(driverPrivide)) {
					wrongImage[2].setVisibility(View.GONE);wrongText[2].setVisibility(View.GONE);
					rightImage[2].setVisibility(View.VISIBLE); driverInfoIsok[2] = true;
				} else {
					wrongImage[2].setVisibility(View.VISIBLE); wrongText[2].setVisibility(View.VISIBLE);
					rightImage[2].setVisibility(View.GONE); driverInfoIsok[2] = false;
				}
			} else {
				layout = (RelativeLayout) view.findViewById(R.id.layout4);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns 100 when all seven flags are true, otherwise the first false index, 0 to 6.
	 */
	private int judgeDriverInfoIsok() {
		int flag = 100;
		for (int i   = 0; i < driverInfoIsok.length; i++) {
			if (!driverInfoIsok[i]) {
				flag = i;
				break;
			}
		}
		return flag;
	}

	private void phoneCode() {	//获取验证码
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", driverNumber.getText().toString().trim());
		Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("data", gson.toJson(map));
        new CommonHttp(this).postAsync("http://203.0.113.10:8880/app/getVerificationCode", jsonMap,"phoneCodeResult");
	}
	private void phoneCodeResult(boolean success, String message,
			String resultData, String methodName) {
		if (success) {
			// The server's message is taken as the SMS code and kept both in preferences and in
			// code, for the comparison on blur.
			UserSPManager.saveVlaueByKey("phoneCode",message);
			code = message;
		} else {
			ToastUtil.shortShow("请检查您的网络");
		}
	}
	private String code;

	private class DriverInfoHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DAO_JI_SHI:
				// Decrement first: ticks show 59s down to 0s, and the tick that reaches -1 resets
				// to 60, restores the retry label and attaches the click listener again, so a full
				// cycle takes 61 ticks.
				time --;
				if (time >= 0) {
					getCode.setText(time + "s");
					loginHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
				}else {
					loginHandler.removeCallbacksAndMessages(null);
					time = 60;
					getCode.setText("重新获取");
					getCode.setOnClickListener(DriverInfoFragment.this);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//绿色选中图标
	ImageView[] rightImage = new ImageView[6];

}
