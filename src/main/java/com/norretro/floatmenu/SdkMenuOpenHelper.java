/*
 * Carries out menu open actions on SDKMenuManager by type, returning true when an action was
 * started and false when the manager is missing, the needed login or role is absent, or the type
 * is not handled. Clean and account actions need a logged-in user; payment and topic also need a
 * non-empty role id.
 */
package com.norretro.floatmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrodex.open.VsgmOpenInterface;
import com.ixrodex.open.VsgmOpenManager;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;

public class SdkMenuOpenHelper implements VsgmOpenInterface {

    /**
     * True when a current user exists; a missing user manager counts as logged out.
     */
    private boolean checkUserLogin() {
        MobUser user = null;
        if (MobUserManager.getInstance() != null) {
            user = MobUserManager.getInstance().getCurrentUser();
        }
        return user != null;
    }

    /**
     * Stricter than checkUserLogin: the user must also have a non-empty role id.
     */
    private boolean checkGameRole() {
        boolean result = false;
        MobUser user = null;
        if (MobUserManager.getInstance() != null) {
            user = MobUserManager.getInstance().getCurrentUser();
            if (user != null && user.getRoleId() != null && user.getRoleId().length() > 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean openAction(Context context, String openType, String openParam, Object obj, int menuPosition) {

        boolean result = true;
        SDKMenuManager menuManager = SDKMenuManager.getInstance(null);

        if (menuManager == null) {
            result = false;
        } else {
            if (VsgmOpenManager.ACTION_CLEAN.equals(openType)) {
                if (this.checkUserLogin()) {
                    menuManager.startClean();
                } else {
                    result = false;
                }
            } else if (VsgmOpenManager.ACTION_ACCOUNT.equals(openType)) {
                if (this.checkUserLogin()) {
                    if (obj == null) {
                        menuManager.openAccountDialog(1);
                    } else {
                        // obj is turned into its string and parsed as an int, so a non-numeric
                        // value throws NumberFormatException; a null obj selects 1.
                        int accountToggle = Integer.valueOf("" + obj);
                        menuManager.openAccountDialog(accountToggle);
                    }
                } else {
                    result = false;
                }
            } else if (VsgmOpenManager.ACTION_PAYMENT.equals(openType)) {
                if (this.checkGameRole()) {
                    menuManager.openPaymentDialog(menuPosition);
                } else {
                    result = false;
                }
            } else if (VsgmOpenManager.ACTION_TOPIC.equals(openType)) {
                if (this.checkGameRole()) {
                    // Topic opens 500 ms later on the main thread, so true is returned before it
                    // runs.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SDKMenuManager.getInstance(null).openTopic();
                        }
                    },500);

                } else {
                    result = false;
                }
            } else {
                result = false;
            }

        }

        return result;
    }
}
