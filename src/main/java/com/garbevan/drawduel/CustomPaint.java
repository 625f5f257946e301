/*
 * Subclass of android Paint that passes each color and stroke width to the base Paint, then copies
 * the value into its own field.
 */
package com.garbevan.drawduel;

import android.graphics.Paint;

public class CustomPaint extends Paint {

	private static final long serialVersionUID = -5974912367685897467L;
	private int myColor = 0xFF000000;
	private float myStrokeWidth = 0;

	@Override
	public void setColor(int color) {
		super.setColor(color);
		myColor = color;
	}

	@Override
	public void setStrokeWidth(float width) {
		super.setStrokeWidth(width);
		myStrokeWidth = width;
	}

}
