/*
 * Holds the SDK's mutable runtime switches and picks the base address of each server. Most getters
 * start from the production address and swap in the test address when isTestMode is 0, or the
 * pre-release one when it is 2. They then pass the result through changeToThHost, which rewrites
 * the domain when either Thai flag is set. The flags are plain statics read on every call, so a
 * getter returns whatever matches isTestMode, isThServer and isThSetting at that moment.
 * getGWHost, getPayHost and getWebPayHost differ from this pattern, as noted on each.
 */
package com.bralaro.common;

public class Config {
	/**
	 * These are the domain fragment that changeToThHost looks for in a host and the fragment it
	 * puts in its place.
	 */
	private static final String TAG_OLD = "alpha-sdk.example";
	private static final String TAG_NEW_TH = "beta-sdk.example";
	//正式
	public static final String HTTP_LOGIN = "https://login.alpha-sdk.example";
	private static final String HTTP_GW = "https://gw.alpha-sdk.example";
	public static final String HTTP_PAY = "https://pay.alpha-sdk.example";
	private static final String HTTP_FORUM = "https://m-forum.alpha-sdk.example";
	public static final String HTTP_PUSH = "https://api.push.alpha-sdk.example";
	public static final String HTTP_WEB_PAY = "https://vip.pay.alpha-sdk.example";
	private static final String HTTP_PAY_NEW = "https://api.alpha-sdk.example";
	public static final String gmHost = "alpha-sdk.example";

	private static final String HTTP_ONLINE = "https://api-online.alpha-sdk.example";
	//外网预发布
	public static final String HTTP_LOGIN_PRE = "http://pre.login.alpha-sdk.example";
	private static final String HTTP_GW_PRE = "http://pre.gw.alpha-sdk.example";
	public static final String HTTP_PAY_PRE = "http://pre.pay.alpha-sdk.example";
	private static final String HTTP_FORUM_PRE = "http://pre.m.forum.alpha-sdk.example";
	public static final String HTTP_WEB_PAY_PRE = "http://pre.vip.pay.alpha-sdk.example";
	public static final String HTTP_PUSH_PRE = "http://pre.api.push.alpha-sdk.example";
	private static final String HTTP_PAY_NEW_PRE = "http://pre.api.alpha-sdk.example";
	//外网测试
	public static final String HTTP_LOGIN_TEST = "http://test.login.alpha-sdk.example";
	private static final String HTTP_GW_TEST = "http://test.gw.alpha-sdk.example";
	public static final String HTTP_PAY_TEST = "http://test.pay.alpha-sdk.example";
	private static final String HTTP_FORUM_TEST = "http://test.m.forum.alpha-sdk.example";
	public static final String HTTP_PUSH_TEST = "http://test.api.push.alpha-sdk.example";
	public static final String HTTP_WEB_PAY_TEST = "http://test.vip.pay.alpha-sdk.example";
	private static final String HTTP_PAY_NEW_TEST = "http://test.api.alpha-sdk.example";

	private static final String HTTP_ONLINE_PRE = "http://pre.api.online.alpha-sdk.example";
	private static final String HTTP_ONLINE_TEST = "http://test.api.online.alpha-sdk.example";
	//论坛服务
	private static final String HTTP_FORUM_API = "https://api-forum.alpha-sdk.example";
	private static final String HTTP_FORUM_API_PRE = "http://pre.api.forum.alpha-sdk.example";
	private static final String HTTP_FORUM_API_TEST = "http://test.api.forum.alpha-sdk.example";

	//WebSocket 推送
	private static final String WSS_PUSH = "wss://ws.alpha-sdk.example/";
	private static final String WSS_PUSH_PRE = "ws://pre.ws.alpha-sdk.example/";
	private static final String WSS_PUSH_TEST = "ws://test.ws.alpha-sdk.example/";

	public static boolean isShowLog = true;
	public static int isOpenCoins = 0;
	public static int isOpenThirdPartyPayment = 0;
	
	/**
	 * 服务器模式
	 * 
	 * 0，测试服务器
	 * 2，预发布服务器
	 * 其他，正式服务器
	 */
	public static int isTestMode = 1;
	
	public static int payType = 1;

	public static final boolean isOkgameLogo = false;
	
	public static final boolean isGmLogo = false;
	public static final String gmTitle = "AlphaSdk";
	
	public static String clientId = "";
	/**
	 * 是否是泰国服
	 */
	public static boolean isThServer = false;

	/**
	 * Only changeToThHost reads this flag, and there it has the same effect as isThServer. The
	 * production branches of getPayHost and getWebPayHost test isThServer alone.
	 */
	public static boolean isThSetting = false;

	/**
	 * String.replace swaps every occurrence of TAG_OLD. A host comes back unchanged when neither
	 * flag is set or when it lacks that fragment.
	 */
	private static String changeToThHost(String host) {
		if (isThServer || isThSetting) {
			host = host.replace(TAG_OLD, TAG_NEW_TH);
		}
		return host;
	}

	public static String getLoginHost(){
		String host = HTTP_LOGIN;
		if(isTestMode == 0){
			host = HTTP_LOGIN_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_LOGIN_PRE;
		}
		// For example, with isTestMode 2 and isThSetting true, the pre-release login host comes
		// back with its TAG_OLD part replaced by TAG_NEW_TH.
		host = changeToThHost(host);
		return host;
	}
	/**
	 * This getter ignores isTestMode, so test and pre-release modes also get the production
	 * gateway, with only the Thai rewrite applied.
	 */
	public static String getGWHost(){
		return changeToThHost(HTTP_GW);
	}
	public static String getPayHost(){
		String host = HTTP_PAY;
		if(isTestMode == 0){
			host = HTTP_PAY_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_PAY_PRE;
		} else{
			// This branch runs only in production mode. It turns the pay subdomain of HTTP_PAY
			// into th.pay, and because isThServer is true, changeToThHost below also swaps the
			// domain.
			if (isThServer){
				host = host.replace("pay","th.pay");
			}
		}
		host = changeToThHost(host);
		return host;
	}
	/**
	 * The Thai rewrite applies here only on the test and pre-release branches. In production,
	 * isThServer selects a fixed separate host, and isThSetting alone leaves HTTP_WEB_PAY
	 * unchanged.
	 */
	public static String getWebPayHost(){
		String host = HTTP_WEB_PAY;
		if(isTestMode == 0){
			host = changeToThHost(HTTP_WEB_PAY_TEST);
		} else if (isTestMode == 2) {
			host = changeToThHost(HTTP_WEB_PAY_PRE);
		} else if (isThServer) {
			host ="https://th-epay.gamma-sdk.example";
		}
		return host;
	}
	public static String getForumHost(){
		String host = HTTP_FORUM;
		if(isTestMode == 0){
			host = HTTP_FORUM_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_FORUM_PRE;
		}
		host = changeToThHost(host);
		return host;
	}

	public static String getForumApiHost(){
		String host = HTTP_FORUM_API;
		if(isTestMode == 0){
			host = HTTP_FORUM_API_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_FORUM_API_PRE;
		}
		host = changeToThHost(host);
		return host;
	}
	public static String getPushApiHost(){
		String host = HTTP_PUSH;
		if(isTestMode == 0){
			host = HTTP_PUSH_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_PUSH_PRE;
		}
		host = changeToThHost(host);
		return host;
	}
	public static String getOnLineHost(){
		String host = HTTP_ONLINE;
		if(isTestMode == 0){
			host = HTTP_ONLINE_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_ONLINE_PRE;
		}
		host = changeToThHost(host);
		return host;
	}
	public static String getPayNewHost(){
		String host = HTTP_PAY_NEW;
		if(isTestMode == 0){
			host = HTTP_PAY_NEW_TEST;
		} else if (isTestMode == 2) {
			host = HTTP_PAY_NEW_PRE;
		}
		host = changeToThHost(host);
		return host;
	}

	/**
	 * Production uses wss while test and pre-release use plain ws, and all three keep a trailing
	 * slash, unlike the HTTP hosts.
	 */
	public static String getWssHost(){
		String host = WSS_PUSH;
		if(isTestMode == 0){
			host = WSS_PUSH_TEST;
		} else if (isTestMode == 2) {
			host = WSS_PUSH_PRE;
		}
		host = changeToThHost(host);
		return host;
	}
	
}
