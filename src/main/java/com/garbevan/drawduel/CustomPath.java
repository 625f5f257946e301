/*
 * Path whose moveTo and lineTo calls are also logged as PathPoints actions, in call order, beside
 * the normal drawing geometry.
 */
package com.garbevan.drawduel;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomPath extends Path implements Serializable {

	private static final long serialVersionUID = -5974912367682897467L;
	// Records each move/line call so the path can be rebuilt later
	private ArrayList<PathPoints.PathAction> actions = new ArrayList<PathPoints.PathAction>();

	/**
	 * Returns the live list rather than a copy, so callers see later moves and lines and any
	 * change they make alters this path's record.
	 */
	public List<PathPoints.PathAction> getActions() {
		return actions;
	}

	@Override
	public void moveTo(float x, float y) {
		actions.add(new PathPoints.ActionMove(x, y));
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		actions.add(new PathPoints.ActionLine(x, y));
		super.lineTo(x, y);
	}

}
