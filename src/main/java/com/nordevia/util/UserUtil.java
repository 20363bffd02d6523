/*
 * Reads the logged-in driver's ids and status from UserSPManager. Login is judged only by a
 * non-blank stored driverId, so it does not depend on a unionId.
 */
package com.nordevia.util;

import com.cr.util.StringUtil;
import com.nordevia.sp.UserSPManager;

/**
 * 当前登录司机的信息（读本地保存的值）
 */
public class UserUtil {

	/** 本地已保存 driverId 即为已登录 */
	public static boolean isUserLogin() {
		return StringUtil.isNotBlank(getLoginUID());
	}

	/** 司机 id */
	public static String getLoginUID() {
		return UserSPManager.getVlaueByKey(UserSPManager.DRIVERID);
	}

	/** 微信 unionId */
	public static String getUID() {
		return UserSPManager.getVlaueByKey(UserSPManager.UNIONID);
	}

	/** 司机状态："0" 待审核，"1" 正常 */
	public static String getDriverStatus() {
		return UserSPManager.getVlaueByKey(UserSPManager.DRIVERSTATUS);
	}
}
