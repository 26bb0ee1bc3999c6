/*
 * Builds the ad popup in code: one tappable title for each ad, a "not again today" box, a close
 * button and, only when an exit is under way, an exit button. The constructor takes the pending
 * exit listener from BralaRoSDK. Every button ends in dismiss, which records the shown ad ids when
 * the box is checked and clears the dialog that AdDialogUtil holds.
 */
package com.bralaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralaro.account.MobUserManager;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.ExitGameListener;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.ResourceUtil;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.PushMessageManager;
import com.norretro.viewinterface.BaseOnClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The ad popups of /splash/popup: each ad's title opens its action ("data": open_type,
 * open_param). "Not again today" keeps the shown ids in the "income_ad" prefs for the user and
 * the day, and AdDialogUtil then leaves them out. Built for an exit under way, it also offers the
 * exit. Once dismissed, AdDialogUtil builds the next one anew.
 */
public class SdkGameAdDialog extends Dialog {
	private final Activity activity;
	private final JSONArray ads;
	private final ExitGameListener exitGameListener;
	private CheckBox notAgainToday;

	public SdkGameAdDialog(Activity activity, JSONArray ads) {
		super(activity);
		this.activity = activity;
		this.ads = ads;
		// takeExitGameListener also clears the listener in BralaRoSDK, so a dialog built later,
		// when no exit is under way, gets null and shows no exit button.
		this.exitGameListener = BralaRoSDK.getInstance().takeExitGameListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, e.g. 32 px at density 2. Each ad title gets half of that above it and
		// below it.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		for (int i = 0; i < ads.length(); i++) {
			final JSONObject data = ads.optJSONObject(i).optJSONObject("data");
			TextView ad = new TextView(activity);
			ad.setText(data.optString("title"));
			ad.setPadding(0, padding / 2, 0, padding / 2);
			ad.setOnClickListener(new BaseOnClickListener() {
				@Override
				public void onBaseClick(View v) {
					// Dismissing first saves the "not again" choice and clears AdDialogUtil's slot
					// before the ad's action runs.
					dismiss();
					VsgmOpenManager.callOpenAction(data.optString("open_type"), data.optString("open_param"), null, 0);
				}
			});
			root.addView(ad);
		}
		notAgainToday = new CheckBox(activity);
		notAgainToday.setText(ResourceUtil.getStringId("vsgm_tony_ad_not_again_today"));
		root.addView(notAgainToday);
		Button close = new Button(activity);
		close.setText(ResourceUtil.getStringId("vsgm_tony_btn_close"));
		close.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				dismiss();
			}
		});
		root.addView(close);
		if (exitGameListener != null) {
			Button exit = new Button(activity);
			exit.setText(ResourceUtil.getStringId("vsgm_tony_exit"));
			exit.setOnClickListener(new BaseOnClickListener() {
				@Override
				public void onBaseClick(View v) {
					dismiss();
					// The game hears here that the player confirmed the exit.
					exitGameListener.didExitSuccess();
				}
			});
			root.addView(exit);
		}
		setContentView(root);
	}

	@Override
	public void dismiss() {
		// The null check covers a dismiss that comes before onCreate has built the box.
		if (notAgainToday != null && notAgainToday.isChecked()) {
			SharedPreferences sp = activity.getSharedPreferences("income_ad", Context.MODE_PRIVATE);
			// The set returned by getStringSet must not be modified, so it is copied. The copy
			// also merges the ids saved earlier with the ones shown now.
			Set<String> ids = new HashSet<String>(sp.getStringSet("ids", new HashSet<String>()));
			for (int i = 0; i < ads.length(); i++) {
				ids.add(ads.optJSONObject(i).optString("id"));
			}
			// Each save replaces the stored server time and user id, and all three values are
			// written together.
			sp.edit().putLong("income_ad", PushMessageManager.INSTANCE.getServerTime())
					.putString("user_id", MobUserManager.getInstance().getCurrentUserId())
					.putStringSet("ids", ids).commit();
		}
		// Clears the reference in AdDialogUtil on every dismiss, whether or not the box is
		// checked.
		AdDialogUtil.setSdkGameAdDialog(null);
		super.dismiss();
	}
}
