/*
 * Stores an order, a request code and a payment parameter on an HttpRequest and fills its headers
 * with device, app, push-token and current-user details. The three fields are plain holders: they
 * are set and read only through their accessors. initHeader is the only method that adds headers,
 * using a DeviceInfo, the DeviceInfo and MobUserManager singletons, the push helper and Config.
 */
package com.bralaro.common.http;

import android.os.Build;

import com.ixrodex.sdk.push.GcmPushHelper;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.define.DeviceInfo;
import com.bralaro.define.GPOrder;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.AppUtil;

public class MVHttpRequest extends HttpRequest {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -5526348261374086910L;

    private GPOrder order;

    private int requestCode;

    private PaymentParam param;

    public GPOrder getOrder() {
        return order;
    }

    public void setOrder(GPOrder order) {
        this.order = order;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public PaymentParam getParam() {
        return param;
    }

    public void setParam(PaymentParam param) {
        this.param = param;
    }

    /**
     * The arguments go straight to HttpRequest, and no headers are added until initHeader is
     * called.
     */
    public MVHttpRequest(String method, String url, String function) {
        super(method, url, function);
    }

    /**
     * Adds device and user headers; deviceInfo must not be null because it is dereferenced
     * directly.
     */
    public void initHeader(DeviceInfo deviceInfo) {
        addHeader("games-model", Build.MODEL);
        addHeader("games-imei", deviceInfo.getIMEI());
        // games-gid is always sent as an empty string.
        addHeader("games-gid", "");
        addHeader("games-mac", deviceInfo.getMacAddress());
        addHeader("games-androidId", deviceInfo.getAndroidId());
        addHeader("games-appVersionCode", deviceInfo.getAppVersionCode());
        addHeader("games-appVersionName", deviceInfo.getAppVersionName());
        // SDK_INT is joined with "" to make a String, so 30 becomes "30".
        addHeader("games-sysVersionCode", Build.VERSION.SDK_INT + "");
        addHeader("games-sysVersionName", Build.VERSION.RELEASE);
        addHeader("games-screenSize", deviceInfo.getDisplaySize());
        addHeader("games-language", deviceInfo.getSystemLanguage());
        addHeader("games-netType", deviceInfo.getNetType());
        addHeader("games-campaign", deviceInfo.getCampaign());
        addHeader("games-packageName", deviceInfo.getPackageName());
        addHeader("games-phoneNumber", deviceInfo.getPhoneNumber());
        addHeader("games-countryCode", deviceInfo.getCountryCode());
        addHeader("games-customerId", deviceInfo.getCustomerId());
        // Takes the context from the DeviceInfo singleton, not from deviceInfo.
        addHeader("games-phoneMNC", AppUtil.getMNC(DeviceInfo.getInstance(null).getContext()));
        addHeader("games-device", GcmPushHelper.getInstance().getGcmToken());
        addHeader("games-platform", "android");
        addHeader("games-releasePlatform", AppUtil.getReleasePlatform());//替换渠道
        addHeader("games-client-id", Config.clientId);//客户id

        // 用户信息
        MobUserManager userManager = MobUserManager.getInstance();
        // If either the manager or its current user is null, only games-user-id is sent, as "0",
        // and none of the role, server, token or login-type headers are added.
        if(userManager != null && userManager.getCurrentUser() != null){
            // getCurrentUser is called a second time here, so the user read here is the one whose
            // headers are sent.
            MobUser user = userManager.getCurrentUser();
            addHeader("games-user-id", user.getUserid());//用户id
            addHeader("games-role-id", user.getRoleId());//角色id
            addHeader("games-role-name", user.getRoleName());//角色名称
            addHeader("games-server-id", user.getServerId());//服务器id
            addHeader("games-server-name", user.getServerName());//服务器名称
            addHeader("games-token", user.getToken());//用户token
            // loginType is turned into a String by joining it with "".
            addHeader("games-loginType", user.getLoginType()+"");//用户登录类型
        }else{
            addHeader("games-user-id", "0");//用户id
        }
    }
}
