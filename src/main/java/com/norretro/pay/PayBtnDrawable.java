/*
 * Draws a pay button as a wide left part and a square right part, with a white chevron centred in
 * the square. The square's side equals the bounds height, and each part is a rounded rectangle
 * with corners rounded only on its outer side. One Paint is reused and its style and colour change
 * between steps. The static factory wraps a pressed instance and a default instance in a
 * StateListDrawable.
 */
package com.norretro.pay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 加粗的 箭头、底色
 */
public class PayBtnDrawable extends Drawable {
	/**
	 * Shared by all three shapes, so a filter set through setColorFilter applies to the
	 * backgrounds and to the arrow.
	 */
	private Paint paint = new Paint();
	private int leftColor;
	private int rightColor;
	
	public PayBtnDrawable(int leftColor, int rightColor){
		this.leftColor=leftColor;
		this.rightColor=rightColor;
	}

	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		Rect bounds = getBounds();
		float width = bounds.right - bounds.left;
		float height = bounds.bottom - bounds.top;

		//左边背景
		paint.setStyle(Paint.Style.FILL);
		Path pathL = new Path();
		float[] cornerL = new float[] {8,8, 0,0, 0,0, 8,8 }; // { 左上, 右上, 右下, 左下 };
		// The left part spans x from 0 to width minus height. Bounds of 200 by 60 give a part 140
		// wide, rounded with radius 8 only on its left corners.
		pathL.addRoundRect(new RectF(0, 0, width - height, height), cornerL, Path.Direction.CW);
		paint.setColor(this.leftColor);
		canvas.drawPath(pathL, paint);

		//右边背景
		Path pathR = new Path();
		float[] cornerR = new float[] {0,0, 8,8, 8,8, 0,0 }; // { 左上, 右上, 右下, 左下 };
		// The right square spans 140 to 200 in that example and is rounded only on its right
		// corners, so the two paths meet at a straight seam and form one pill.
		pathR.addRoundRect(new RectF(width - height, 0, width, height), cornerR, Path.Direction.CW);
		paint.setColor(this.rightColor);
		canvas.drawPath(pathR, paint);

		//箭头
		Path arrowPath = new Path();
		// arrowX is the centre of the right square. With height 60 the arrow runs from arrowX-5 to
		// arrowX+5 horizontally and from y 20 to 40.
		float arrowX = width - height + height/2;
		// Start, tip and end of the chevron, with the tip at half height pointing right.
		arrowPath.moveTo(arrowX-height/12, height/3);
		arrowPath.lineTo(arrowX+height/12, height/2);
		arrowPath.lineTo(arrowX-height/12, height*2/3);
		paint.setColor(Color.WHITE);
		// Switched to an 8 px stroke after the fills; draw sets FILL again at its start, so every
		// call begins from the same paint style.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		canvas.drawPath(arrowPath, paint);


		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		// set alpha value
		paint.setAlpha(alpha);
		this.invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// set color filter
		paint.setColorFilter(colorFilter);
		this.invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}


	/**支付按钮的 按下、未按下颜色*/
	public static StateListDrawable newPayBtnStateListDrawable(){
		StateListDrawable sld=new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, new PayBtnDrawable(Color.parseColor("#FF7800"), Color.parseColor("#FF6600")));
		// The empty state set matches any state, so it has to come after the pressed entry:
		// StateListDrawable uses the first entry that matches.
		sld.addState(new int[]{}, new PayBtnDrawable(Color.parseColor("#C4C4C4"), Color.parseColor("#5B6168")));
		return sld;
	}
}
