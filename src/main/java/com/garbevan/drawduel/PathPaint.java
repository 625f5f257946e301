/*
 * Serializable holder for a stroke's color and width, kept separate from android Paint.
 */
package com.garbevan.drawduel;

import java.io.Serializable;

public class PathPaint implements Serializable {

	private static final long serialVersionUID = -5974912360685897467L;
	private int myColor = 0xFF000000;
	private float myStrokeWidth = 0;

	public PathPaint(int color, float width) {
		myColor = color;
		myStrokeWidth = width;
	}

	public int getColor() {
		return myColor;
	}

	public float getStrokeWidth() {
		return myStrokeWidth;
	}

	/**
	 * Color has no setter, so only the width can change after construction.
	 */
	public void setStrokeWidth(float width) {
		myStrokeWidth = width;
	}

}
