/*
 * Draws a radio button with an optional red dot near its top right corner; setNew turns the dot on
 * or off and repaints at once.
 */
package com.norretro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A pay-type choice that can carry a "new" mark: a red dot at its top right corner.
 */
public class PaySelectRadioButton extends RadioButton {
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isNew;

	public PaySelectRadioButton(Context context) {
		this(context, null);
	}

	public PaySelectRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.RED);
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isNew) {
			float radius = 4 * getResources().getDisplayMetrics().density;
			// The centre sits two radii in from the right edge and two down from the top: at
			// density 2 the radius is 8 pixels, so the centre is 16 pixels from each of those
			// edges.
			canvas.drawCircle(getWidth() - radius * 2, radius * 2, radius, dotPaint);
		}
	}
}
