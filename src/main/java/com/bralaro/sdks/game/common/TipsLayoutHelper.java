package com.bralaro.sdks.game.common;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralaro.util.DensityUtil;
import com.norretro.view.TipsLayout;

/**
 * Puts a TipsLayout over a view, in the nearest parent that can stack views.
 */
public class TipsLayoutHelper {

	public static TipsLayout showTipsLayout(View host) {
		return showTipsLayout(host, 0);
	}

	/** heightDp 0 covers the whole parent; any other value gives the tips that height. */
	public static TipsLayout showTipsLayout(View host, int heightDp) {
		TipsLayout tips = new TipsLayout(host.getContext());
		int height = heightDp > 0 ? DensityUtil.dip2px(host.getContext(), heightDp) : ViewGroup.LayoutParams.MATCH_PARENT;
		View child = host;
		ViewGroup parent = host instanceof ViewGroup && !(host instanceof SwipeRefreshLayout)
				&& !(host instanceof android.widget.AdapterView) ? (ViewGroup) host : null;
		while (parent == null || !(parent instanceof FrameLayout || parent instanceof RelativeLayout)
				|| parent instanceof SwipeRefreshLayout) {
			if (!(child.getParent() instanceof ViewGroup)) return tips;
			parent = (ViewGroup) child.getParent();
			child = parent;
		}
		parent.addView(tips, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return tips;
	}
}
