package com.bralaro.account.http;

import com.bralaro.common.Config;
import com.bralaro.common.http.MVHttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.DeviceInfo;

import java.util.Hashtable;
import java.util.Map;

/**
 * The SDK's own requests, with the device and user headers; a request to the login host is
 * signed with the login key.
 */
public class SdkHttpRequest extends MVHttpRequest {
	private static final long serialVersionUID = 1L;

	public static final String DYNAMIC_TOKEN = "/user/dynamicToken";

	private boolean showLoadFail;

	public SdkHttpRequest(String method, String url, String function) {
		super(method, url, function);
	}

	public static SdkHttpRequest postRequest(String host, String function, Hashtable<String, String> params) {
		SdkHttpRequest request = new SdkHttpRequest("post", host, function);
		request.initHeader(DeviceInfo.getInstance(null));
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				request.addPostValue(entry.getKey(), entry.getValue());
			}
		}
		return request;
	}

	/** A one-time token for the web pages; the caller adds the headers and the user fields. */
	public static SdkHttpRequest dynamicToken() {
		return new SdkHttpRequest("post", Config.getLoginHost(), DYNAMIC_TOKEN);
	}

	@Override
	public SdkHttpRequest setFlagKey(String flagKey) {
		super.setFlagKey(flagKey);
		return this;
	}

	@Override
	protected String getSignKey() {
		return getUrl().startsWith(Config.getLoginHost()) ? WebAPI.LOGIN_KEY : WebAPI.PAY_KEY;
	}

	public void setShowLoadFail(boolean showLoadFail) {
		this.showLoadFail = showLoadFail;
	}

	public boolean isShowLoadFail() {
		return showLoadFail;
	}
}
