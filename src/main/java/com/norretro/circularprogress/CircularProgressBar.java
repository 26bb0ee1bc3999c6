/*
 * Draws a stroked 270-degree arc inside the view. While running, it turns the arc 10 degrees per
 * frame by asking for a redraw about every 16 ms. start sets the flag and asks for a draw; stop
 * clears it, so the next onDraw schedules no further frame.
 */
package com.norretro.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows the SDK is waiting for an answer.
 */
public class CircularProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean running;
	private float angle;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// 4 dp converted to pixels; for example, density 2 gives an 8 px stroke.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	public void start() {
		running = true;
		invalidate();
	}

	public void stop() {
		running = false;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by the stroke width keeps all of
		// it inside the view.
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 270, false, paint);
		if (running) {
			// The modulo keeps angle between 0 and 350: 350 + 10 wraps back to 0.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
