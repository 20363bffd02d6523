/*
 * Both static fields stay null until DriverApplication.onCreate assigns them at startup.
 */
package com.nordevia.common;

import android.content.Context;

/**
 * 运行期的全局数据，由 Application 在启动时填好
 */
public class AppRunData {
	public static Context mContext;
	/** 设备型号（Build.MODEL） */
	public static String DEVICE_MODE;
}
