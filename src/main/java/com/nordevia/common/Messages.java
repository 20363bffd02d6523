/*
 * Holds fixed display strings that several pages share, such as the app name.
 */
package com.nordevia.common;

/**
 * 界面上共用的文字
 */
public class Messages {
	public static final String APP_NAME = "诺德维亚";
	public static final String NO_PLANE_INFO = "暂无航班信息";
}
