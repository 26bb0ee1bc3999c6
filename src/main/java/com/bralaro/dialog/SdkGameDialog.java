package com.bralaro.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * The account views: login, register, setting, forgot password, upgrade account and change
 * password, one at a time.
 */
public class SdkGameDialog extends Dialog {

	public enum ViewType {
		Login, Register, Setting, ForgetPassword, UpgradeAccount, ChangePassword
	}

	private final Activity activity;
	private ViewType viewType;

	public SdkGameDialog(Activity activity) {
		this(activity, ViewType.Login);
	}

	public SdkGameDialog(Activity activity, ViewType viewType) {
		super(activity);
		this.activity = activity;
		this.viewType = viewType;
	}
}
