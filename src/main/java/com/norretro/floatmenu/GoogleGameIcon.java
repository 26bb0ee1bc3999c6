/*
 * Shows a floating icon with a login label and two menu entries, achievements and leaderboards,
 * driven by the GoogleGameLoginHelper singleton. Tapping the icon or the label asks the helper
 * whether the service is connected. If it is, the tap toggles the two entries; if not, it starts a
 * login with this view as the callback. The isMenuShowed flag is shared by the click handlers,
 * onSuccess and setVisibility, and the stored context is cast to Activity for every helper call.
 */
package com.norretro.floatmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.common.GoogleGameLoginHelper;
import com.bralaro.util.ResourceUtil;

@SuppressLint("NewApi")
public class GoogleGameIcon extends FrameLayout implements GoogleGameLoginHelper.GoogleGameLoginCallback{

	private ImageView ivGame;
	private TextView tvLeaderBoards;
	private TextView tvAchievement;
	private TextView tvLogin;
	private boolean isConnected; // whether the google game service connected
	/**
	 * Kept in step with the visibility of the two menu entries; each toggle branch flips the flag
	 * and both entries together.
	 */
	private boolean isMenuShowed; // whether the menu showed
	/**
	 * Cast to Activity on each click, so the view must be built with an Activity context or the
	 * cast throws ClassCastException.
	 */
	private Context mContext;

	public GoogleGameIcon(Context context) {
		super(context);
		initView(context);
	}

	public GoogleGameIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GoogleGameIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GoogleGameIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * All four constructors end here; the layout is inflated into this frame, and child views are
	 * looked up by resource names resolved through ResourceUtil.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("vsgm_tony_google_game_icon_layout"),
				this);
		ivGame = (ImageView) findViewById(ResourceUtil.getId("googleGameImage"));
		tvLogin = (TextView) findViewById(ResourceUtil.getId("googleGameLogin"));
		tvLeaderBoards = (TextView) findViewById(ResourceUtil.getId("googleGameLeaderboards"));
		tvAchievement = (TextView) findViewById(ResourceUtil.getId("googleGameAchievement"));

		ivGame.setOnClickListener(new BaseOnClickListener() {

			@Override
			public void onBaseClick(View v) {
				if (GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
					// connected, show or hide the menu
					if (isMenuShowed) {
						tvLeaderBoards.setVisibility(View.GONE);
						tvAchievement.setVisibility(View.GONE);
						isMenuShowed = false;
					} else {
						isMenuShowed = true;
						tvLeaderBoards.setVisibility(View.VISIBLE);
						tvAchievement.setVisibility(View.VISIBLE);
					}
				} else {
					// not connected yet, start the login
					isMenuShowed = false;
					// isMenuShowed was just set to false, so when login succeeds onSuccess takes
					// its else branch and opens the menu.
					GoogleGameLoginHelper.getInstance().loginGoogleGame((Activity) mContext, GoogleGameIcon.this);
				}
			}
		});
		tvLogin.setOnClickListener(new BaseOnClickListener() {

			@Override
			public void onBaseClick(View v) {
				if (GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
					// connected,the menu can show or hide
					tvLogin.setVisibility(View.GONE);
					if (isMenuShowed) {
						tvLeaderBoards.setVisibility(View.GONE);
						tvAchievement.setVisibility(View.GONE);
						isMenuShowed = false;
					} else {
						isMenuShowed = true;
						tvLeaderBoards.setVisibility(View.VISIBLE);
						tvAchievement.setVisibility(View.VISIBLE);
					}
				} else {
					// not connected yet, start the login
					isMenuShowed = false;
					GoogleGameLoginHelper.getInstance().loginGoogleGame((Activity) mContext, GoogleGameIcon.this);
				}
			}
		});
		tvAchievement.setOnClickListener(new BaseOnClickListener() {

			@Override
			public void onBaseClick(View v) {
				// Taps on the entry are ignored while the service is not connected.
				if (GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
					GoogleGameLoginHelper.getInstance().startAchievementView((Activity) mContext);
				}
			}
		});
		tvLeaderBoards.setOnClickListener(new BaseOnClickListener() {

			@Override
			public void onBaseClick(View v) {
				if (GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
					GoogleGameLoginHelper.getInstance().startLeaderboards((Activity) mContext);
				}
			}
		});

		isConnected = GoogleGameLoginHelper.getInstance().isGoogleServiceConnected();
		// The menu starts collapsed whatever the connection state.
		tvLeaderBoards.setVisibility(View.GONE);
		tvAchievement.setVisibility(View.GONE);
		isMenuShowed = false;
		setIconText();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// GONE also collapses the entries but leaves isMenuShowed as it was; INVISIBLE matches
		// neither branch and changes no child.
		if (visibility == View.GONE) {
			// invisible , make the menu disappear
			tvLeaderBoards.setVisibility(View.GONE);
			tvAchievement.setVisibility(View.GONE);
		} else if (visibility == View.VISIBLE && !GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
			tvLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set the login button text
	 */
	private void setIconText() {
		// When already connected, the label keeps whatever text the layout gives it.
		if (!GoogleGameLoginHelper.getInstance().isGoogleServiceConnected()) {
			tvLogin.setText(mContext.getString(ResourceUtil.getStringId("vsgm_tony_google_login")));
		}
	}

	@Override
	public void onSuccess() {
		isConnected = true;
		tvLogin.setVisibility(View.GONE);
		if (isMenuShowed) {
			tvLeaderBoards.setVisibility(View.GONE);
			tvAchievement.setVisibility(View.GONE);
			isMenuShowed = false;
		} else {
			isMenuShowed = true;
			tvLeaderBoards.setVisibility(View.VISIBLE);
			tvAchievement.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFail() {
		// Only the flag is updated; the label and the entries keep their current visibility.
		isConnected = false;
	}

}
