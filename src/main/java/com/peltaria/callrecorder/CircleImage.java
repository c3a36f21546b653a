/*
 * A custom view that fills one circle in a single color, centered in the view and sized to its
 * smaller side; the color comes from a styled attribute or from setColor, and setBackgroundColor
 * is routed to the same color.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleImage extends View {
	private Paint paint;
	private int radius;
	private int centerX, centerY;

	/**
	 * Gray is the fill when there are no attributes or the attribute is absent.
	 */
	private int color = Color.GRAY;

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		int value = color;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.View);
			value = a.getColor(2, value); // color attribute
			a.recycle();
		}
		setColor(value);
	}

	/**
	 * Draws a circle filled with the current color, centered in the view.
	 */
	@Override protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, paint);
		super.onDraw(canvas);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example, a 120 by 80 view gets center (60, 40) and radius 40, so the circle touches
		// the top and bottom edges.
		centerX = w / 2;
		centerY = h / 2;
		radius = Math.min(w, h) / 2;
	}

	@Override
	public void setBackgroundColor(int color) {
		setColor(color);
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		// invalidate schedules onDraw with the new paint color.
		invalidate();
	}
}
