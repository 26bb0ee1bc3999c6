/*
 * Draws an icon with three dots that light up in turn while a positive localMsg level is set,
 * mirroring the icon when it sits on the right. start stores the level and triggers invalidate,
 * whose override reposts updateRunnable every 120ms. The runnable steps frame through 0 to 8 and
 * redraws, and onDraw picks dot colours by level and which dots to paint by frame. A click hands
 * the level to SDKMenuManager.handleLocalMsg.
 */
package com.norretro.floatmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.util.ResourceUtil;

public class FloatLocalMsgView extends ImageView {
	private int localMsg;
	private boolean isLeft;
	private int frame;
	private Paint paint;

	public FloatLocalMsgView(Context context) {
		super(context);
		this.setImageResource(ResourceUtil.getDrawableId("vsgm_tony_icon_local_msg"));

		this.setOnClickListener(new BaseOnClickListener() {

			@Override
			public void onBaseClick(View v) {
				SDKMenuManager.getInstance(null).handleLocalMsg(localMsg);
			}
		});
	}

	public void start(int localMsg) {
		this.localMsg = localMsg;
		if (localMsg > 0)
			invalidate();
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public void stop() {
		// The loop ends at the next invalidate, because only a positive level reposts the
		// runnable; frame keeps its value.
		this.localMsg = 0;
	}

	@Override
	public void invalidate() {
		super.invalidate();

		if (localMsg > 0) {
			// Removing the callback first keeps a single pending tick, so repeated invalidations
			// don't speed up the animation.
			removeCallbacks(updateRunnable);
			postDelayed(updateRunnable, 120);
		}
	}

	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			// Nine frames of 120ms make one cycle of about 1.08 seconds.
			if (frame < 8)
				frame++;
			else
				frame = 0;

			postInvalidate();
		}
	};

	private Paint getPaint() {
		if (paint == null)
			paint = new Paint();
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is mirrored before the image is drawn, so both the icon and the dots flip for
		// a right-side view.
		canvas.scale(isLeft ? 1 : -1, 1, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);

		Paint paint = getPaint();
		paint.setStyle(Paint.Style.FILL);
		int centerX = getWidth() / 2;
		int centerY = getHeight() * 11 / 23;
		// For example, a width of 64 gives radius 4 and margin 16, so the dots centre at x 16, 32
		// and 48.
		int radius = getWidth() / 16;
		int margin = radius * 4;

		int fadedColor = 0;
		int solidColor = 0;

		// Any other level leaves both colours at 0, which is fully transparent.
		if (localMsg == 1) {
			fadedColor = Color.parseColor("#90bbe809");
			solidColor = Color.parseColor("#bbe809");
		}
		else if (localMsg == 2) {
			fadedColor = Color.parseColor("#90fc5b1f");
			solidColor = Color.parseColor("#fc5b1f");
		}
		else if (localMsg == 3) {
			fadedColor = Color.parseColor("#90ff0000");
			solidColor = Color.parseColor("#ff0000");
		}

		// Across frames 1 to 6, each dot appears faded and then turns solid, in left, centre,
		// right order. All three show faded on frame 7, and frames 8 and 0 show none.
		if (frame == 1) {
			paint.setColor(fadedColor);
			canvas.drawCircle(centerX - margin, centerY, radius, paint);
		}
		else if (frame > 1 && frame < 7) {
			paint.setColor(solidColor);
			canvas.drawCircle(centerX - margin, centerY, radius, paint);
		}

		if (frame == 3) {
			paint.setColor(fadedColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		else if (frame > 3 && frame < 7) {
			paint.setColor(solidColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}

		if (frame == 5) {
			paint.setColor(fadedColor);
			canvas.drawCircle(centerX + margin, centerY, radius, paint);
		}
		else if (frame > 5 && frame < 7) {
			paint.setColor(solidColor);
			canvas.drawCircle(centerX + margin, centerY, radius, paint);
		}

		if (frame == 7) {
			paint.setColor(fadedColor);
			canvas.drawCircle(centerX - margin, centerY, radius, paint);
			canvas.drawCircle(centerX, centerY, radius, paint);
			canvas.drawCircle(centerX + margin, centerY, radius, paint);
		}
	}

	public int dip2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
