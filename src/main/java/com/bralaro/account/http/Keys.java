/*
 * Holds the form field names that account HTTP requests send, grouped as base parameters and the
 * fields for third-party login, password change, email binding and phone binding.
 */
package com.bralaro.account.http;

public class Keys {
	//基础参数
	public static final String POST_KEY_USERID = "userid";
	
	public static final String POST_KEY_FLAG = "flag";
	public static final String POST_KEY_TIME = "time";
	public static final String POST_KEY_TOKEN = "token";
	
	//用户登录
	public static final String POST_KEY_THIRD_TYPE = "third_type";
	/**
	 * The open id travels under the field name third_param.
	 */
	public static final String POST_KEY_OPENID = "third_param";
	public static final String POST_KEY_THIRD_TOKEN = "third_token";
	
	//修改密码
	public static final String POST_KEY_PASSWORD = "passwd";
	public static final String POST_KEY_NEW_PASSWORD = "newPasswd";
	
	//绑定邮箱
	public static final String POST_KEY_EMAIL = "email";
	
	//绑定手机
	public static final String POST_KEY_PHONE = "phone";
	
}
