/*
 * Shows a level, float or push message as a floating bubble with text, an optional title and a "do
 * not remind again" button. setMessage fills the views and sets textChange, so that onLayout keeps
 * the bubble's bottom edge fixed as the text grows. showAnim picks the arrow background through
 * setDirection and scales the bubble open. A click on the text runs the message's open action,
 * reports the click over PushService with a command chosen by message kind, and hides the bubble
 * and menu through SDKMenuManager. The button opens a confirm dialog; confirming stores today's
 * date and the message id in per-user SharedPreferences, which isNotAlertToday reads back.
 */
package com.norretro.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatLevelMsgView extends FrameLayout {
	/**
	 * Current message, set by setMessage and cleared by setVisibility(GONE); the click handlers
	 * dereference it, so they rely on a message having been set.
	 */
	private LevelMsg levelMsg;
	private TextView levelMsgText;
	private AbsoluteLayout.LayoutParams layoutParam;
	/**
	 * Set by setMessage so that the next onLayout records the new bottom edge as the anchor.
	 */
	private boolean textChange;
	/**
	 * Bottom coordinate the bubble is pinned to across layouts after a text change.
	 */
	private int lastBottom;
	
	public FloatLevelMsgView(Activity activity) {
		super(activity);

		init(activity);

		this.setOnClickListener(onClickListener);
	}

	public AbsoluteLayout.LayoutParams getParam() {
		if (layoutParam == null)
			layoutParam = new AbsoluteLayout.LayoutParams(dip2px(120), LayoutParams.WRAP_CONTENT, 0, 0);
		return layoutParam;
	}

	private void init(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_float_level_msg_view"), this);
		levelMsgText = (TextView) findViewById(ResourceUtil.getId("level_msg_text"));

		levelMsgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					// "int1" carries the level; this json is sent only for plain level-task clicks
					// below.
					json.put("int1", levelMsg.level);
					json.put("task_id", levelMsg.taskId);
					json.put("id", levelMsg.id);
				}
				catch (JSONException e) {
				}

				// Message kind picks the source and command passed to the open action: float
				// messages use 6 and 13504, push messages 7 and 13515, and all others 4 and 13503;
				// float wins if both flags are set.
				int msgFrom = 4;
				if (levelMsg.isFloatMsg)
					msgFrom = 6;
				else if (levelMsg.isPushMsg)
					msgFrom = 7;
				int msgCmd = 13503;
				if (levelMsg.isFloatMsg)
					msgCmd = 13504;
				else if (levelMsg.isPushMsg)
					msgCmd = 13515;
				VsgmOpenManager.callOpenAction(levelMsg.open_type + "", levelMsg.open_param, msgFrom, msgCmd);
				// Push and float clicks send only task_id and id under their own command, while
				// level-task clicks send the json built above, which also holds the level.
				if (levelMsg.isPushMsg) {
					// 推送消息点击统计
					JSONObject	extra = new JSONObject();
					try {
						extra.put("task_id", levelMsg.taskId);
						extra.put("id", levelMsg.id);
					}
					catch (JSONException e) { e.printStackTrace(); }
					PushService.sendSocketData(getContext(), 10005, extra);
				}
				else if (levelMsg.isFloatMsg) {
					// 悬浮消息点击统计
					JSONObject	extra = new JSONObject();
					try {
						extra.put("task_id", levelMsg.taskId);
						extra.put("id", levelMsg.id);
					}
					catch (JSONException e) { e.printStackTrace(); }
					PushService.sendSocketData(getContext(), 12119, extra);
				}
				else {
					// 升级任务点击统计
					PushService.sendSocketData(getContext(), 12110, json);
				}

				// Both the bubble and the menu behind it are closed once the action has run.
				SDKMenuManager.getInstance(null).hideLevelMsgView();
				SDKMenuManager.getInstance(null).hideMenuView();

			}
		});

		final View notAgainBtn = findViewById(ResourceUtil.getId("not_show_again_btn"));
		notAgainBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Shared by the whole bubble and the not-again button. The not-again branch also reports
	 * command 12112 with the level json. The text branch repeats the click reports but does not
	 * run the open action.
	 */
	private BaseOnClickListener onClickListener = new BaseOnClickListener() {
		@Override
		public void onBaseClick(View v) {
			JSONObject json = new JSONObject();
			try {
				json.put("int1", levelMsg.level);
				json.put("task_id", levelMsg.taskId);
				json.put("id", levelMsg.id);
			}
			catch (JSONException e) {
			}
			// 不再提醒
			if (v.getId() == ResourceUtil.getId("not_show_again_btn")) {
				int newestId = levelMsg.id;
				// The dialog records the choice only when confirmed, but the bubble and menu are
				// hidden right away either way.
				notAgainDialog(newestId);

				SDKMenuManager.getInstance(null).hideLevelMsgView();
				SDKMenuManager.getInstance(null).hideMenuView();

				PushService.sendSocketData(getContext(), 12112, json);
			}
			else if (v.getId() == ResourceUtil.getId("level_msg_text")) {
				if (levelMsg.isPushMsg) {
					// 推送消息点击统计
					JSONObject	extra = new JSONObject();
					try {
						extra.put("task_id", levelMsg.taskId);
						extra.put("id", levelMsg.id);
					}
					catch (JSONException e) { e.printStackTrace(); }
					PushService.sendSocketData(getContext(), 10005, extra);
				}
				else if (levelMsg.isFloatMsg) {
					// 悬浮消息点击统计
					JSONObject	extra = new JSONObject();
					try {
						extra.put("task_id", levelMsg.taskId);
						extra.put("id", levelMsg.id);
					}
					catch (JSONException e) { e.printStackTrace(); }
					PushService.sendSocketData(getContext(), 12119, extra);
				}
				else {
					// 升级任务点击统计
					PushService.sendSocketData(getContext(), 12110, json);
				}

				SDKMenuManager.getInstance(null).hideLevelMsgView();
				SDKMenuManager.getInstance(null).hideMenuView();
			}
		}
	};

	public int dip2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public void setDirection(boolean isLeft, boolean isTop) {
		// The default background covers left and top; each of the other three left/top
		// combinations swaps in its own bubble shape.
		int resid = ResourceUtil.getDrawableId("vsgm_tony_level_msg_bg");
		if (isTop && !isLeft)
			resid = ResourceUtil.getDrawableId("vsgm_tony_level_msg_right_bg");
		else if (!isTop && isLeft)
			resid = ResourceUtil.getDrawableId("vsgm_tony_level_msg_down_bg");
		else if (!isTop && !isLeft)
			resid = ResourceUtil.getDrawableId("vsgm_tony_level_msg_right_down_bg");
		this.setBackgroundResource(resid);
	}

	private void notAgainDialog(final int newestId) {
		// Gets the dialog builder from SDKMenuManager and adds done and cancel buttons; cancel
		// only closes the dialog.
		SDKMenuManager.getInstance(null).newNotAgainDialog()
                .setPositiveButton(ResourceUtil.getStringId("vsgm_tony_btn_done"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SDKMenuManager.getInstance(null).hideLevelMsgView();
                                SDKMenuManager.getInstance(null).hideMenuView();

                                // newestId is captured when the dialog is built, so confirming
                                // stores the id of the message shown at that moment.
                                setNotAlertToday(getContext(), true, newestId);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(ResourceUtil.getStringId("vsgm_tony_btn_cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();

	}

	/**
	 * 设置是否今天不再提醒
	 *
	 */
	private void setNotAlertToday(Context context, boolean notalert, int newestId) {
		String dateInfo;
		// The day string is used as the preference key, so the flag matches again only on the same
		// calendar day in the device's default time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date nowtime = new Date();
		dateInfo = dateformat.format(nowtime);

		// The preferences file name includes the current user id, so each user's choice is kept
		// apart.
		SharedPreferences settings = context.getSharedPreferences("sdk_level_msg" + MobUserManager.getInstance().getCurrentUserId(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(dateInfo, notalert).commit();

		// Only the last confirmed id is kept; a later confirm overwrites it.
		editor.putInt("id", newestId).commit();
	}

	/**
	 * 是否今天不再提醒
	 */
	public static boolean isNotAlertToday(Context context,  int newestId) {
		String dateInfo;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date nowtime = new Date();
		dateInfo = dateformat.format(nowtime);
		// Both parts must hold: the flag for today's date and a stored id equal to newestId. A
		// message with another id shows again even on a day that was silenced.
		boolean isNotDay = context.getSharedPreferences("sdk_level_msg" + MobUserManager.getInstance().getCurrentUserId(), Context.MODE_PRIVATE).getBoolean(dateInfo, false);
		boolean isSameId = (newestId == (context.getSharedPreferences("sdk_level_msg" + MobUserManager.getInstance().getCurrentUserId(), Context.MODE_PRIVATE)).getInt("id", 0));
		return isNotDay && isSameId;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Dropping the message and text on GONE leaves no old content behind before the next
		// setMessage.
		if (visibility == View.GONE) {
			levelMsg = null;
			levelMsgText.setText("");
		}
	}

	public LevelMsg getLevelMsg() {
		return levelMsg;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// After a text change, the first layout's bottom becomes the anchor. Later layouts that
		// produce another bottom shift the view by the difference, so the bottom stays put and the
		// bubble grows upward. Example: with an anchor of 500 and a new bottom of 520, the call is
		// layout(left, top - 20, right, 500).
		if (textChange)
			lastBottom = bottom;
		textChange = false;

		if (lastBottom != bottom) {
			layout(left, top + (lastBottom - bottom), right, lastBottom);
			invalidate();
		}
	}

	public void showAnim(boolean isLeft, boolean isTop) {
		setDirection(isLeft, isTop);

		// The pivot sits at 10% or 90% of the width, on the side the bubble points to, so the
		// bubble grows out of that side.
		float pivotX = isLeft ? 0.1f : 0.9f;
		float pivotY = 0.5f;
		// The first stage widens from 0 to 110% and grows the height from 0 to full in 150ms. Its
		// end listener starts the second stage, which settles the width back to 100% in 100ms.
		final ScaleAnimation scale1 = new ScaleAnimation(0, 1.1f, 0, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		scale1.setDuration(150);
		final ScaleAnimation scale2 = new ScaleAnimation(1.1f, 1, 1, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		scale2.setDuration(100);
		scale2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		scale1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				startAnimation(scale2);
			}
		});

		startAnimation(scale1);
	}

	public void hideAnim(boolean isLeft) {
		float pivotX = isLeft ? 0.1f : 0.9f;
		float pivotY = 0.5f;
		// Shrinks both axes to zero in 150ms; visibility is not changed here.
		final ScaleAnimation scale1 = new ScaleAnimation(1f, 0, 1, 0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		scale1.setDuration(150);
		scale1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
			}
		});

		startAnimation(scale1);
	}

	/**
	 * type 2 shows the not-again button, type 3 hides it and other values leave it as it was; the
	 * button is touched only when the message has a title.
	 */
	public void setMessage(LevelMsg levelMsg, int type) {
		this.levelMsg = levelMsg;
		textChange = true;
		levelMsgText.setVisibility(View.VISIBLE);
		if (levelMsg.title != null) {
			findViewById(ResourceUtil.getId("level_msg_title")).setVisibility(View.VISIBLE);
			if (type == 2) {
				findViewById(ResourceUtil.getId("not_show_again_btn")).setVisibility(View.VISIBLE);
			} else if (type == 3) {
				findViewById(ResourceUtil.getId("not_show_again_btn")).setVisibility(View.GONE);
			}
		} else {
			findViewById(ResourceUtil.getId("level_msg_title")).setVisibility(View.GONE);
		}
		// Content is parsed as HTML, so tags in it are rendered as formatting.
		levelMsgText.setText(Html.fromHtml(levelMsg.content));
	}

}
