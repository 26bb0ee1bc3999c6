/*
 * Asks the user to confirm paying a number of coins for a product. The static showCommitDialog
 * creates the dialog only when none is live, and stores coins, product name and callback before
 * show, so onCreate can build the message from them. The confirm button records statistic 401,
 * runs the callback and cancels. The cancel button records 402 and cancels. cancel clears the
 * static instance, which lets the next showCommitDialog create a new dialog.
 */
package com.norretro.pay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResourceUtil;

/**
 * 金币支付确认对话框
 */
public class SdkCoinsPayCommitDialog extends Dialog {
	private String productName;
	private int coins;
	private Runnable callback;

	public SdkCoinsPayCommitDialog(Activity context) {
		super(context, ResourceUtil.getStyleId("vsgm_tony_dialog_full"));
		setOwnerActivity(context);
		// Registered as the live dialog at construction, before it is shown, so a repeated
		// showCommitDialog is ignored from this point on.
		instance=this;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		View resView = this.getLayoutInflater().inflate(ResourceUtil.getLayoutId("vsgm_tony_pay_coins_commit"), null);
		this.setContentView(resView);
		this.initView();
	}

	public void cancel() {
		super.cancel();
		instance=null;
	}

	public int dip2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	private String getString(String stringName) {
		return getContext().getResources().getString(ResourceUtil.getStringId(stringName));
	}

	private void updateMessage(){
		TextView msgText=(TextView)findViewById(ResourceUtil.getId("pay_info_text"));
		String coinsStr=this.coins+getString("vsgm_v_coins");
		// Both values are padded with spaces inside the formatted template. With 50 coins,
		// coinsStr is "50" followed by the coin unit string.
		String msgStr= getContext().getResources().getString(ResourceUtil.getStringId("vsgm_pay_coins_commit_msg"), " "+coinsStr+" ", " "+ productName);
		SpannableString msgSpan= new SpannableString(msgStr);

		// indexOf finds the first occurrence, so the colour span covers whichever match comes
		// first in the formatted message.
		int index=msgStr.indexOf(coinsStr);
		msgSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")), index, index+coinsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		index=msgStr.indexOf(productName);
		msgSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")), index, index+productName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		msgText.setText(msgSpan);
	}

	private void initView() {
		findViewById(ResourceUtil.getId("cancel_btn")).setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				SdkPayViewManager.payViewStatistics(402, null);
				cancel();
			}
		});
		findViewById(ResourceUtil.getId("pay_again_btn")).setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				SdkPayViewManager.payViewStatistics(401, null);
				// The callback is optional and runs before the dialog is cancelled.
				if(callback!=null){
					callback.run();
				}
				cancel();
			}
		});

		updateMessage();
	}

	private static SdkCoinsPayCommitDialog instance;
	public static void showCommitDialog(int coins, String productName, Runnable callback) {
		Activity ctx = BralaRoSDK.getInstance().getActivity();
		// While a dialog is live, the call does nothing, and its new coins, name and callback are
		// dropped.
		if(instance==null) {
			SdkCoinsPayCommitDialog dialog=new SdkCoinsPayCommitDialog(ctx);
			dialog.coins=coins;
			dialog.productName=productName;
			dialog.callback=callback;
			dialog.show();
		}
	}
}
