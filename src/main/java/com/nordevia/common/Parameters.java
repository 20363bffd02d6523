/*
 * Declares string constants used as storage keys, upload field names and Intent extras, grouped
 * into driver, vehicle, photo and platform-login sets. The value of each constant is the exact key
 * that is saved or sent. Changing a value therefore changes what gets stored or uploaded, and data
 * saved under the old key can no longer be read.
 */
package com.nordevia.common;

/**
 * 本地保存（UserSPManager）用的键，司机注册资料的键同时也是 updateDriverInfo 上传的字段名
 */
public class Parameters {
	// 司机信息
	public static final String DRIVER_NAME = "name";
	public static final String DRIVER_IDCARD = "idcard";
	public static final String DRIVER_PHONE = "phone";
	public static final String DRIVER_ARCHIVES_NUMBER = "archivesNumber";
	public static final String DRIVER_GET_LICESE_DATE = "getLicenseDate";
	public static final String CHOICE_CITY = "choiceCity";
	// 车辆信息
	public static final String CAR_NUMBER = "vehiclePlateNumber";
	public static final String CAR_COLOR = "color";
	public static final String CAR_BRAND = "brand";
	public static final String CAR_MASTER = "owner";
	public static final String CAR_TEAM_CODE = "inviteCode";
	// 照片（驾驶证、行驶证、司机照片、车辆照片）
	public static final String DRIVER_LICENSE_IMG = "driverLicenseImg";
	public static final String DRIVERING_LICENSE_IMG = "drivingLicenseImg";
	public static final String DRIVER_IMAGE = "personImg";
	public static final String CAR_IMG = "vehicleImg";
	// 微信
	public static final String WX_UNIOND = "unionId";
	public static final String WX_OPNEID = "openPlatformId";
	/** 微信授权回来后是登录还是绑定：值为 WXLOGIN 或 WX_BIND */
	public static final String WX_BIND_OR_LOGIN = "wxBindOrLogin";
	/**
	 * WXLOGIN and WX_BIND are the two allowed values stored under WX_BIND_OR_LOGIN. Compare
	 * against these constants rather than retyping the literals.
	 */
	public static final String WXLOGIN = "wxLogin";
	public static final String WX_BIND = "wxBind";
	/** 注册页的附加参数：已注册但未绑定微信，直接显示绑定微信 */
	public static final String BING_WX_FORCE = "bindWxForce";
	/** 注册页的附加参数：已用手机号登录，不需再验证手机 */
	public static final String NO_REGIST_PHONE = "noRegistPhone";
}
