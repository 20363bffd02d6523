/*
 * Runs once when the process starts, before any page is created. It stores the application Context
 * in both AppUtil and AppRunData, and stores the device model string in AppRunData.
 */
package com.nordevia;

import android.app.Application;
import android.os.Build;

import com.cr.util.AppUtil;
import com.nordevia.common.AppRunData;

/**
 * 应用入口：在任何页面之前准备好全局的 Context 和设备型号
 */
public class DriverApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtil.setContext(this);
		AppRunData.mContext = this;
		AppRunData.DEVICE_MODE = Build.MODEL;
	}
}
