/*
 * Holds only string constants, which are implicitly public, static and final in an interface: keys
 * for push, login, payment and web payment, and paths beginning with "/" for order ids, the pay
 * page, Google Play pay validation, role and installed-app reporting, and crash upload.
 */
package com.bralaro.common.http;

public interface WebAPI {
    //手机游戏推送key
    final static String PUSH_KEY = "PUSH_KEY_PLACEHOLDER";

    // 手机平台登录加密key
    final static String LOGIN_KEY = "LOGIN_KEY_PLACEHOLDER";
    //获取订单号接口
    final static String GET_ORDER_ID = "/order/getId";

    // 获取运行商参数
    final static String PAY_TYPE = "/user/getPayPage";

    //手机游戏支付接口校验key
    final static String PAY_KEY = "PAY_KEY_PLACEHOLDER";

    // 手机游戏支付校验
    final static String PAY_VALIDATE = "/googlePlay/pay";

    // web使用的支付校验
    final static String WEB_PAY_KEY = "WEB_PAY_KEY_PLACEHOLDER";

    // 角色上报
    final static String ROLE_REPORT = "/tracking/getServer";

    // 安装应用列表上报
    final static String APPS_LIST = "/tracking/getInstallList";

    //奔溃日志上传
    final static String CRASH_UPLOAD = "/user/crash";
}
