/*
 * Lets a driver choose a daily time window and a set of weekdays for taking orders, loads the
 * current choice from a server and posts changes back. onCreate builds the views and pickers, then
 * reaches getData either at once or after SingUtil refreshes the stored "sing" value. On first run
 * getData posts defaults through commitSetFirst, whose success callback calls getData again to
 * fetch and fill the screen through inflateView. The pickers write hour and minute, TAG decides
 * which time field the confirm button fills, TAG_REPTER marks whether the weekday panel is open,
 * and isDays mirrors the check images in isChoosed.
 */
package com.nordevia.ui.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.NetworkUtil;
import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.DriverSetModel;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;
import com.nordevia.widget.PickerView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * hourPicker (R.id.minute_pv) lists hours 00 to 23 and feeds hour; minutePicker (R.id.second_pv)
	 * lists minutes 00 to 59 and feeds minute.
	 */
	private PickerView hourPicker, minutePicker;
	/**
	 * Two-digit strings, "00" to "23" and "00" to "59"; inflateView finds picker positions with
	 * indexOf, so server times must use the same zero-padded form.
	 */
	List<String> hours = new ArrayList<String>();
	List<String> minutes = new ArrayList<String>();
	/**
	 * Last values reported by the pickers; confirm joins them as "HH:mm", and both stay "00" until
	 * a picker reports a selection.
	 */
	private String hour = "00";
	private String minute = "00";
	/**
	 * Stays -1 until begin or end is pressed; at -1 the confirm button only hides the picker.
	 */
	private int TAG = -1;// 0代表起始时间,1代表结束时间
	private TextView beginTime, endTime;
	private RelativeLayout timePicker, weekChoose;
	/**
	 * Indices 0 to 6 hold the Monday to Sunday check images and index 7 the every-day image,
	 * matching the isDays indices.
	 */
	private ImageView[] isChoosed = new ImageView[8];
	/**
	 * Index 0 to 5 is Monday to Saturday, 6 is Sunday and 7 the every-day flag, which the day
	 * cases keep equal to everyDayIsOk.
	 */
	private boolean[] isDays = new boolean[] { false, false, false, false,
			false, false, false, false };
	private DriverSetModel model;
	Gson gson = new GsonBuilder().create();
	Type modelType = new TypeToken<DriverSetModel>() {
	}.getType();
	// 是否允许自动接单
	private int flag = 0;
	/**
	 * While 1, the back and confirmCommit buttons close the weekday panel instead of leaving the
	 * screen or saving.
	 */
	private int TAG_REPTER = 0;// 判断是返回还是重复设置，打开重复设置时为1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initTimePicker();
		// If juageSingTime accepts the stored "singTime" the data loads at once; otherwise a new
		// sing is fetched first, and on failure only a toast is shown and nothing loads.
		long time = UserSPManager.getLongValueByKey("singTime");
		if (UIUtils.juageSingTime(time, System.currentTimeMillis())) {
			getData();
		} else {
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

	/*
	 * 
	 * 判断用户锁定时间是否为第一次使用
	 * 
	 * 为默认设置
	 */

	private boolean defauletSetting() {
		// Returns true only while the "FIRST" flag is unset or true; in that case it posts the
		// defaults and then clears the flag.
		SharedPreferences setting = this
				.getSharedPreferences("jsx_ini", MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {// 第一次
			commitSetFirst();
			// The flag is cleared right after the request starts, so when commitSetFirst's success
			// handler calls getData again this method returns false and the fetch goes ahead.
			setting.edit().putBoolean("FIRST", false).commit();
		}
		return user_first;
	}

	private void initDays() {
		// Sets all eight flags, the every-day one included, without touching the check images.
		for (int i = 0; i < isDays.length; i++) {
			isDays[i] = true;
		}
	}

	private void initTimePicker() {
		hourPicker = (PickerView) findViewById(R.id.minute_pv);
		minutePicker = (PickerView) findViewById(R.id.second_pv);
		for (int i = 0; i < 24; i++) {
			// Pads single digits, for example i = 5 gives "05" and i = 12 gives "12".
			hours.add(i < 10 ? "0" + i : i + "");
		}

		for (int i = 0; i < 60; i++) {
			minutes.add(i < 10 ? "0" + i : i + "");
		}
		hourPicker.setData(hours);
		hourPicker.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hour = text;
			}
		});
		minutePicker.setData(minutes);
		minutePicker.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				minute = text;
			}
		});
		// Starts the hour picker at "00"; the minute picker is positioned later by inflateView.
		hourPicker.setSelected(0);
	}

	private void getData() {
		if (defauletSetting()) {
			return;// 第一次：默认设置提交后 commitSetFirst 再载入
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		// Uses the "sing" value that onCreate confirmed or refreshed before calling here.
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		EncryptRequestParams params = new EncryptRequestParams();
		// The map is serialized to JSON and sent as the single "data" field of the encrypted
		// parameters.
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectDriverConfig",
				params.getRequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A "flag" of 1 means success and "data" holds the settings JSON;
							// otherwise the server's "msg" is shown, and any missing key or parse
							// error is only printed.
							if (response.getInt("flag") == 1) {
								model = gson.fromJson(response.getString("data"), modelType);
								inflateView();
							} else {
								ToastUtil.shortShow(response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Only delegates to the base handler, so a network failure shows nothing
						// to the user.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	private void inflateView() {
		beginTime.setText(model.getStartTime());
		endTime.setText(model.getEndTime());
		// Takes everything after "HH:", for example "23:59" gives "59" and position 59; a value
		// not in minutes makes indexOf return -1. The hour picker and hour field are not moved
		// here.
		minute = model.getEndTime().substring(3);
		minutePicker.setSelected(minutes.indexOf(minute));
		// "7" means every day and sets all eight flags and images; otherwise a list such as
		// "1,3,0" becomes "130" and marks Monday, Wednesday and Sunday through setDays.
		if ("7".equals(model.getWhichDay())) {
			for (int i = 0; i < isDays.length; i++) {
				isDays[i] = true;
				isChoosed[i].setImageResource(R.mipmap.icon_selected);
			}
		} else {
			// Index 7 and its image are not recomputed on this path, and flags are only ever set,
			// never cleared.
			String days = model.getWhichDay().replace(",", "");
			for (int i = 0; i < days.length(); i++) {
				setDays(days.charAt(i));
			}
		}
	}

	private void setDays(char day) {
		// Server digit '0' is Sunday and goes to index 6; '1' to '6' go to index digit minus one;
		// any other character is ignored.
		switch (day) {
		case '0':
			isChoosed[6].setImageResource(R.mipmap.icon_selected);
			isDays[6] = true;
			break;
		case '1':
			isChoosed[0].setImageResource(R.mipmap.icon_selected);
			isDays[0] = true;
			break;
		case '2':
			isChoosed[1].setImageResource(R.mipmap.icon_selected);
			isDays[1] = true;
			break;
		case '3':
			isChoosed[2].setImageResource(R.mipmap.icon_selected);
			isDays[2] = true;
			break;
		case '4':
			isChoosed[3].setImageResource(R.mipmap.icon_selected);
			isDays[3] = true;
			break;
		case '5':
			isChoosed[4].setImageResource(R.mipmap.icon_selected);
			isDays[4] = true;
			break;
		case '6':
			isChoosed[5].setImageResource(R.mipmap.icon_selected);
			isDays[5] = true;
			break;
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("接单设置");
		weekChoose = (RelativeLayout) findViewById(R.id.weekChoose);
		findViewById(R.id.toBack).setOnClickListener(this);
		findViewById(R.id.begin).setOnClickListener(this);
		findViewById(R.id.bg).setOnClickListener(this);
		findViewById(R.id.end).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.monday).setOnClickListener(this);
		findViewById(R.id.tuesday).setOnClickListener(this);
		findViewById(R.id.wensday).setOnClickListener(this);
		findViewById(R.id.thursday).setOnClickListener(this);
		findViewById(R.id.friday).setOnClickListener(this);
		findViewById(R.id.saterday).setOnClickListener(this);
		findViewById(R.id.sunday).setOnClickListener(this);
		findViewById(R.id.everyDay).setOnClickListener(this);
		findViewById(R.id.confirmCommit).setOnClickListener(this);
		findViewById(R.id.queDing).setOnClickListener(this);
		timePicker = (RelativeLayout) this.findViewById(R.id.timePiker);
		beginTime = (TextView) this.findViewById(R.id.beginTime);
		endTime = (TextView) this.findViewById(R.id.endTime);
		// The order here fixes the index meaning shared with isDays and setDays.
		isChoosed[0] = (ImageView) findViewById(R.id.mondayOk);
		isChoosed[1] = (ImageView) findViewById(R.id.tuesdayOk);
		isChoosed[2] = (ImageView) findViewById(R.id.wensdayOk);
		isChoosed[3] = (ImageView) findViewById(R.id.thursdayOk);
		isChoosed[4] = (ImageView) findViewById(R.id.fridayOk);
		isChoosed[5] = (ImageView) findViewById(R.id.saterdayOk);
		isChoosed[6] = (ImageView) findViewById(R.id.sundayOk);
		isChoosed[7] = (ImageView) findViewById(R.id.everyDayOk);
		findViewById(R.id.repeat).setOnClickListener(this);
	}

	/**
	 * 判断所有单独的日期是否都选中
	 * 
	 * @return true为所有日期都被选中，否则为false
	 */
	private boolean everyDayIsOk() {
		boolean flag = true;
		// Checks only indices 0 to 6 and updates the every-day image to match; the caller stores
		// the result in isDays[7].
		for (int i = 0; i < isDays.length - 1; i++) {
			if (!isDays[i]) {
				flag = false;
				isChoosed[7].setImageResource(R.mipmap.uncheck);
				break;
			}
		}
		if (flag)
			isChoosed[7].setImageResource(R.mipmap.icon_selected);
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			// With the weekday panel closed, back leaves the screen; with it open, the panel stays
			// until at least one flag is set.
			if (TAG_REPTER == 0) {
				closeActivity();
			} else {
				boolean[] whichDays = new boolean[] { false, false, false, false, false, false, false, false };
				if (Arrays.equals(whichDays, isDays)) {
					ToastUtil.shortShow("请设置接单日期");
				} else {
					TAG_REPTER = 0;
					weekChoose.setVisibility(View.GONE);
				}

			}
			break;
		case R.id.begin:
			TAG = 0;
			timePicker.setVisibility(View.VISIBLE);
			break;
		case R.id.end:
			TAG = 1;
			timePicker.setVisibility(View.VISIBLE);
			break;
		case R.id.confirm:
			// The start time is always written; when judgeTwoTime rejects it against the current
			// end, the end is reset to "23:59".
			if (TAG == 0) {
				// 要设置的时间不衝突
				if (UIUtils.judgeTwoTime(hour + ":" + minute, endTime.getText()
						.toString())) {
					beginTime.setText(hour + ":" + minute);
				} else {
					beginTime.setText(hour + ":" + minute);
					endTime.setText("23:59");
				}
				beginTime.setText(hour + ":" + minute);
			} else if (TAG == 1) {

				// The end time is written only if judgeTwoTime accepts it after the start; the
				// picker closes either way.
				if (UIUtils.judgeTwoTime(beginTime.getText().toString(), hour
						+ ":" + minute)) {
					endTime.setText(hour + ":" + minute);
				} else {
					ToastUtil.shortShow("结束时间应大于开始时间");
				}
				// 结束时间必须大于开始时间
			}
			timePicker.setVisibility(View.GONE);
			break;
		case R.id.cancle:
			timePicker.setVisibility(View.GONE);
			break;
		case R.id.repeat:
			TAG_REPTER = 1;
			weekChoose.setVisibility(View.VISIBLE);
			break;
		case R.id.confirmCommit:
			// With the panel open this only closes it, without the empty-selection check that back
			// and queDing make.
			if (TAG_REPTER == 0) {
				if (!NetworkUtil.isNetworkConnected()) {
					ToastUtil.shortShow("请连接网络才可以提交当前设置");
					return;
				}
				// A new boolean array is all false, so this matches when no day and no every-day
				// flag is set; getDays must not see that case.
				if (Arrays.equals(new boolean[isDays.length], isDays)) {
					ToastUtil.shortShow("请设置接单日期");
					return;
				}
				commitSet();
			} else {
				TAG_REPTER = 0;
				weekChoose.setVisibility(View.GONE);
			}
			break;
		// Each day case toggles its flag and image, then recomputes the every-day flag from
		// indices 0 to 6.
		case R.id.monday:
			if (isDays[0]) {
				isDays[0] = false;
				isChoosed[0].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[0] = true;
				isChoosed[0].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.tuesday:
			if (isDays[1]) {
				isDays[1] = false;
				isChoosed[1].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[1] = true;
				isChoosed[1].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.wensday:
			if (isDays[2]) {
				isDays[2] = false;
				isChoosed[2].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[2] = true;
				isChoosed[2].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.thursday:
			if (isDays[3]) {
				isDays[3] = false;
				isChoosed[3].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[3] = true;
				isChoosed[3].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.friday:
			if (isDays[4]) {
				isDays[4] = false;
				isChoosed[4].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[4] = true;
				isChoosed[4].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.saterday:
			if (isDays[5]) {
				isDays[5] = false;
				isChoosed[5].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[5] = true;
				isChoosed[5].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.sunday:
			if (isDays[6]) {
				isDays[6] = false;
				isChoosed[6].setImageResource(R.mipmap.uncheck);
			} else {
				isDays[6] = true;
				isChoosed[6].setImageResource(R.mipmap.icon_selected);
			}
			isDays[7] = everyDayIsOk();
			break;
		case R.id.everyDay:
			// The current every-day flag decides the direction: set clears all eight entries,
			// unset sets all eight.
			if (isDays[7]) {
				for (int i = 0; i < isDays.length; i++) {
					isDays[i] = false;
					isChoosed[i].setImageResource(R.mipmap.uncheck);
				}
			} else {
				for (int i = 0; i < isDays.length; i++) {
					isDays[i] = true;
					isChoosed[i].setImageResource(R.mipmap.icon_selected);
				}
			}
			break;
		case R.id.queDing:
			boolean[] isNull = new boolean[] { false, false, false, false,
					false, false, false, false };
			// Closes the panel only once at least one flag is set.
			if (Arrays.equals(isNull, isDays)) {
				ToastUtil.shortShow("请设置接单日期");
			} else {
				TAG_REPTER = 0;
				weekChoose.setVisibility(View.GONE);
			}
			break;
		}
	}

	private String getDays() {
		StringBuilder builder = new StringBuilder("");
		// Every day encodes as "7"; otherwise indices 0 to 5 become "1" to "6" and index 6 becomes
		// "0", each followed by a comma, for example Monday and Sunday give "1,0,".
		if (isDays[7]) {
			builder.append(7);
		} else {
			for (int i = 0; i < isDays.length - 1; i++) {
				if (isDays[i]) {
					if (i == isDays.length - 2)
						builder.append("0").append(",");
					else
						builder.append((i + 1) + "").append(",");
				}
			}
		}
		// A length of 1 can only be the "7" branch, since each day adds two characters; otherwise
		// the trailing comma is cut, so "1,0," becomes "1,0". An empty builder would make
		// substring(0, -1) throw.
		return builder.toString().length() == 1 ? "7" : builder.toString()
				.substring(0, builder.toString().length() - 1);
	}

	private void commitSet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		// Times are read from the text views, not from hour and minute, so they match what the
		// screen shows.
		map.put("endTime", endTime.getText().toString().trim());
		map.put("startTime", beginTime.getText().toString().trim());
		map.put("whichDay", getDays());
		map.put("ifAuto", String.valueOf(flag));
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/setDriverConfig",
				params.getRequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only a "flag" of 1 gives feedback; any other reply and network
							// failures show nothing.
							if (response.getInt("flag") == 1) {
								ToastUtil.shortShow("设置成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/*
	 * 
	 * 为第一次使用设置的默认的提交的接口
	 */

	private void commitSetFirst() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		// Defaults are 00:00 to 23:59 on every day ("7") with ifAuto "1".
		map.put("endTime", "23:59");
		map.put("startTime", "00:00");
		map.put("whichDay", "7");
		map.put("ifAuto", "1");
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/setDriverConfig",
				params.getRequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// 默认设置已提交，再载入服务器上的设置
							getData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
}
