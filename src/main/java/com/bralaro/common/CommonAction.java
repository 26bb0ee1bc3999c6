/*
 * Turns a popup action code into a UI step: 1 opens the popup's URL through an ACTION_VIEW intent,
 * and does nothing when that URL is null or empty; 2 shows an SdkGameDialog; any other code does
 * nothing.
 */
package com.bralaro.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralaro.account.po.PopupBo;
import com.bralaro.dialog.SdkGameDialog;

public class CommonAction {
	public static void toDumpAction(int action,PopupBo bo,Activity context){
		switch(action){
		case 1:
			if(!TextUtils.isEmpty(bo.getUrl())){
				Uri uri = Uri.parse(bo.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
			break;
		case 2:
			SdkGameDialog popup = new SdkGameDialog(context);
            popup.show();
            break;
		}
	}

}
