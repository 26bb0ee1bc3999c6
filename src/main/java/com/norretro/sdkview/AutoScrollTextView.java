/*
 * Scrolls one ad's text at a time across a fixed width. init stores the list and the width and
 * shows the entry at the static ShowScrollAdView.id. startScroll then runs a loop that moves the
 * text 2 px about every 16 ms and moves on to the next entry once the text has fully passed.
 * Because the index is static, a new view resumes at the entry the last one reached. intoAccountDB
 * stands apart: it saves ads as account messages and refreshes the menu's account badge.
 */
package com.norretro.sdkview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.account.po.PopupBo;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.SqlliteUtil;
import com.norretro.floatmenu.SDKMenuManager;

import java.util.List;

/**
 * The scroll ad's text: each ad's content runs from right to left across the view, then the next
 * one; ShowScrollAdView.id is the ad being shown.
 */
public class AutoScrollTextView extends TextView {
	private static final int STEP_PX = 2;
	private static final int FRAME_MS = 16;

	private List<PopupBo> popupBoList;
	private int viewWidth;
	private float textWidth;
	private float offset;
	private boolean scrolling;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ShowScrollAdView host, WindowManager windowManager, List<PopupBo> list, int widthPx) {
		this.popupBoList = list;
		// A width of 0 or less falls back to the screen width.
		this.viewWidth = widthPx > 0 ? widthPx : windowManager.getDefaultDisplay().getWidth();
		setSingleLine(true);
		showItem(ShowScrollAdView.id);
	}

	private void showItem(int index) {
		if (popupBoList == null || popupBoList.isEmpty()) return;
		// The modulo wraps the index: with 3 ads, index 3 goes back to 0. It also keeps a static
		// index left from a longer list in range.
		ShowScrollAdView.id = index % popupBoList.size();
		String content = popupBoList.get(ShowScrollAdView.id).getContent();
		setText(content);
		Paint paint = getPaint();
		textWidth = paint.measureText(content == null ? "" : content);
		// A negative scroll moves the content right, so starting at minus the view width places
		// the text just off the right edge.
		offset = -viewWidth;
		scrollTo((int) offset, 0);
	}

	public void startScroll() {
		scrolling = true;
		// Removing the runnable first means repeated calls do not run two loops, which would
		// double the speed.
		removeCallbacks(scrollRunnable);
		post(scrollRunnable);
	}


	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// A closed (hidden) scroll ad stops scrolling.
			if (!scrolling || !isShown()) return;
			offset += STEP_PX;
			// The text has left the view once offset passes its width. For example, a 200 px view
			// and 300 px of text take about (200 + 300) / 2 = 250 steps.
			if (offset > textWidth) {
				showItem(ShowScrollAdView.id + 1);
			} else {
				scrollTo((int) offset, 0);
			}
			// The runnable schedules itself only after the checks, so once the loop ends, only
			// startScroll starts it again.
			postDelayed(this, FRAME_MS);
		}
	};

	/** Keeps the closed ads in the account centre's inbox as notices. */
	public static void intoAccountDB(List<PopupBo> list, Object unused) {
		Context context = BralaRoSDK.getInstance().getContext();
		// The stored messages are read once, before the loop, and given to getAccountMessageBo for
		// each ad.
		List<AccountMessageBo> stored = SqlliteUtil.query(context, "", MobUserManager.getInstance().getCurrentUserId());
		for (PopupBo popupBo : list) {
			// A failure on one ad is logged, and the other ads are still saved.
			try {
				SqlliteUtil.saveObject(AdDialogUtil.getAccountMessageBo(popupBo, stored), context);
			} catch (Exception e) {
				LogUtil.print("log", "scroll ad " + popupBo.getId() + " not kept: " + e);
			}
		}
		// The badge shows the size of the "0" query; getInstance(null) needs the menu to have been
		// made already.
		SDKMenuManager.getInstance(null).setAccountNoteNum(
				SqlliteUtil.query(context, "0", MobUserManager.getInstance().getCurrentUserId()).size());
	}
}
