package com.bralaro.dialog.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

	/** A dialog with this title and message; the caller adds the buttons and shows it. */
	public static AlertDialog.Builder showDialog(Activity activity, String title, String msg) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
	}
}
