/*
 * Holds one advisory tag attached to a scanned process. `description` carries one of the string
 * constants below and `status` qualifies it. ProcessScanFacede compares `description` with
 * `equals` and checks `status` for 0 or 1.
 */
package com.bralaro.sdks.processengine;

/**
 * 比如：小后台，memory等
 *
 */
public class ProcessAdvInfo {
    public static final String ABNORMAL_MEMORY ="AbnormalMem"; //异常大内存
    public static final String CLOUD_CONTROL = "CloudCtrl";  //内存管控
    public static final String ACCOUT = "Accout";//用户登录信息
    public static final String SOCIAL_PROCESS = "SocialProc";  //社会性进程
    public static final String ADVICE_KEEP = "AdviceKeep";//建议保留
    public final static String DEFAULT_NOT_CLEAN = "DefNotClean";//默认不勾选的结果
    public final static String LAST_APP = "LastApp";//最近使用的应用
    public static final String UNUESD_SERVICE = "UnuesdSvc";

    public String description;
    /**
     * Defaults to 0. In the facade, ACCOUT with status 0 and UNUESD_SERVICE with status 1 each
     * turn on the model's flexible whitelist check.
     */
    public int status = 0;
}
