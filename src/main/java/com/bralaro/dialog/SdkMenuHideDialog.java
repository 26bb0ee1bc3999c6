package com.bralaro.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks the player before the float menu is hidden.
 */
public class SdkMenuHideDialog extends AlertDialog {

	public SdkMenuHideDialog(Context context) {
		super(context);
	}
}
