/*
 * Stores the logged-in user's profile and other values in a private SharedPreferences file named
 * UserInfo, opened once in a static field. saveLogin writes nine profile fields and getCurrentUser
 * reads them back into a new UserModel. ClearLogin blanks those fields plus driverStatus, while
 * the typed getters and setters work on any key.
 */
package com.nordevia.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.cr.util.AppUtil;
import com.nordevia.model.UserModel;

import java.util.HashMap;
import java.util.Map;

public class UserSPManager {
	/**
	 * Opened when the class is first loaded, so AppUtil.getContext() must already return a context
	 * before any method here is used.
	 */
	private static final SharedPreferences spLogin = AppUtil.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	/**
	 * SP保存登录信息到本地
	 */
	public static void saveLogin(UserModel userModel) {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put(OPENID,userModel.getOpenPlatformId());
		map.put(SEX,userModel.getSex());
		map.put(LANGUAGE,userModel.getLanguage());
		map.put(CITY,userModel.getCity());
		map.put(PROVINCE,userModel.getProvince());
		map.put(COUNTRY,userModel.getCountry());
		map.put(HEADIMGURL,userModel.getHeadimgurl());
		map.put(UNIONID,userModel.getUnionId());
		map.put(DRIVERID,userModel.getDriverId());
		
		// Each key is committed in its own edit, so this makes nine synchronous writes, and if a
		// later one fails the earlier keys stay saved.
		for (String key : map.keySet()) {
			spLogin.edit().putString(key, map.get(key)).commit();
		}
	}
	
	/**
	 * 获取本地已保存的用户信息
	 * @return
	 */
	public static UserModel getCurrentUser() {
		// Always returns a new UserModel, and keys that were never saved or were cleared both come
		// back as empty strings, so readers cannot tell the two apart.
		UserModel userModel =new UserModel();
		userModel.setOpenPlatformId(getVlaueByKey(OPENID));
		userModel.setSex(getVlaueByKey(SEX));
		userModel.setLanguage(getVlaueByKey(LANGUAGE));
		userModel.setCity(getVlaueByKey(CITY));
		userModel.setProvince(getVlaueByKey(PROVINCE));
		userModel.setCountry(getVlaueByKey(COUNTRY));
		userModel.setHeadimgurl(getVlaueByKey(HEADIMGURL));
		userModel.setUnionId(getVlaueByKey(UNIONID));
		userModel.setDriverId(getVlaueByKey(DRIVERID));
		return userModel;
	}
	
	/**
	 * 通过key获取本地已经保存的值
	 * @param vkey
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String getVlaueByKey(String vkey){
		// A key stored with putInt or putLong makes getString throw ClassCastException.
		return spLogin.getString(vkey, "");
	}
	/**
	 * 通过key获取本地已经保存的值 int
	 * @param vkey
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static int getIntValueByKey(String vkey){
		// A missing key gives 0, so a stored 0 and an absent key look the same.
		return spLogin.getInt(vkey, 0);
	}
	
	/**
	 * 通过key获取本地已经保存的值 long
	 * @param vkey
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static long getLongValueByKey(String vkey){
		return spLogin.getLong(vkey, 0);
	}
	
	/**
	 * 通过key设置本地已经保存的值
	 * @param vkey
	 */
	@SuppressWarnings("static-access")
	public static void saveVlaueByKey(String vkey,String value){
		spLogin.edit().putString(vkey, value).commit();
	}
	



	/**
	 * 通过key设置本地已经保存的值 int
	 * @param vkey
	 */
	@SuppressWarnings("static-access")
	public static void saveIntVlaueByKey(String vkey,int value){
		spLogin.edit().putInt(vkey, value).commit();
	}

	/**
	 * 通过key设置本地已经保存的值 long
	 * @param vkey
	 */
	@SuppressWarnings("static-access")
	public static void saveLongVlaueByKey(String vkey,long value){
		spLogin.edit().putLong(vkey, value).commit();
	}

	/**
	 * 清除登录信息
	 */
	@SuppressWarnings("static-access")
	public static void ClearLogin(){
		
		// Keys are set to "" rather than removed, so getVlaueByKey still returns "". driverStatus
		// is cleared here even though saveLogin never writes it, and openversioncode is left
		// untouched.
		spLogin.edit().putString(OPENID, "").commit();
		spLogin.edit().putString(SEX, "").commit();
		spLogin.edit().putString(LANGUAGE, "").commit();
		spLogin.edit().putString(CITY, "").commit();
		spLogin.edit().putString(PROVINCE, "").commit();
		spLogin.edit().putString(COUNTRY, "").commit();
		spLogin.edit().putString(HEADIMGURL, "").commit();
		spLogin.edit().putString(UNIONID, "").commit();
		spLogin.edit().putString(DRIVERID, "").commit();
		spLogin.edit().putString(DRIVERSTATUS, "").commit();
	}
	


	public static final String OPENID = "openPlatformId";
	public static final String SEX = "sex";
	public static final String LANGUAGE = "language";
	public static final String CITY = "city";
	public static final String PROVINCE = "province";
	public static final String COUNTRY = "country";
	public static final String HEADIMGURL = "headimgurl";
	public static final String UNIONID = "unionId";
	public static final String DRIVERID = "driverId";
	public static final String DRIVERSTATUS = "driverStatus";

	public static final String OPENVERSIONCODE = "openversioncode";
}
