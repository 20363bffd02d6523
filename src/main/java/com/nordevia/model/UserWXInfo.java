package com.nordevia.model;

/**
 * Has no fields or methods. The block comment only lists field names.
 */
public class UserWXInfo {
	/*openid (unionid) nickname sex language city province country headimgurl privilege[] 
	用户的唯一标识;用户昵称;用户的性别，值为1时是男性，值为2时是女性，值为0时是未知;
	用户个人资料填写的语言;用户所在城市;用户所在省份;用户所在国家;
	用户头像，用户头像URL最后的数值代表正方形头像大小(0,46,64,96,132数值可选，0代表640*640正方形头像)，用户没有头像时该项为空;用户特权信息，json 数组，如微信沃卡用户为（chinaunicom）*/
}
