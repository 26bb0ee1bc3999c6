/*
 * Login listener where subclasses must handle login success and logout, while cancel is optional
 * and by default only logs.
 */
package com.bralaro.sdks.game;

import com.bralaro.account.po.MobUser;
import com.bralaro.util.LogUtil;

/**
 * Vstar-game
 *
 */
public abstract class BralaRoSDKListener {

    public abstract void didLoginSuccess(MobUser mobUser);

    /**
     * when user logout
     */
    public abstract void  didLogout();

    public void didCancel() {
        LogUtil.printHTTP("user cancel login...");
    }

}
