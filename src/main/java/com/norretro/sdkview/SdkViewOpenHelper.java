/*
 * Maps an action string to a SdkGameDialog view type, shows that dialog on the SDK's Activity and
 * returns true. Any other action returns false and opens nothing.
 */
package com.norretro.sdkview;

import android.content.Context;

import com.bralaro.dialog.SdkGameDialog;
import com.bralaro.sdks.game.BralaRoSDK;
import com.ixrodex.open.VsgmOpenInterface;
import com.ixrodex.open.VsgmOpenManager;

/**
 * Opens the account views: login "13", register "3", setting "4", forgot password "5", upgrade
 * account "7", and change password (SdkGameDialog.ViewType.ChangePassword's name).
 */
public class SdkViewOpenHelper implements VsgmOpenInterface {

	@Override
	public boolean openAction(Context context, String action, String param, Object obj, int statisticsId) {
		SdkGameDialog.ViewType viewType;
		// The constant sits on the left of equals, so a null action falls through to false instead
		// of throwing.
		if (VsgmOpenManager.ACTION_LOGIN.equals(action)) {
			viewType = SdkGameDialog.ViewType.Login;
		} else if (VsgmOpenManager.ACTION_REGISTER.equals(action)) {
			viewType = SdkGameDialog.ViewType.Register;
		} else if (VsgmOpenManager.ACTION_SETTING.equals(action)) {
			viewType = SdkGameDialog.ViewType.Setting;
		} else if (VsgmOpenManager.ACTION_FORGET_PASSWD.equals(action)) {
			viewType = SdkGameDialog.ViewType.ForgetPassword;
		} else if (VsgmOpenManager.ACTION_UPDATE_ACCOUNT.equals(action)) {
			viewType = SdkGameDialog.ViewType.UpgradeAccount;
		} else if (SdkGameDialog.ViewType.ChangePassword.toString().equals(action)) {
			viewType = SdkGameDialog.ViewType.ChangePassword;
		} else {
			return false;
		}
		// The dialog is built on the SDK's Activity, not on the context passed in.
		new SdkGameDialog(BralaRoSDK.getInstance().getActivity(), viewType).show();
		return true;
	}
}
