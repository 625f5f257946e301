package com.garbevan.drawduel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a drawing as the moves and lines CustomPath logged for it, in drawing order.
 */
public class PathPoints implements Serializable {

	private static final long serialVersionUID = -5974912367681897467L;
	public List<PathAction> actions = new ArrayList<PathAction>();

	/**
	 * A logged point; the subclass tells whether the path moves or draws a line to it.
	 */
	public static abstract class PathAction implements Serializable {

		private static final long serialVersionUID = -5974912367680897467L;
		private float x;
		private float y;

		PathAction(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}
	}

	public static class ActionMove extends PathAction {

		private static final long serialVersionUID = -5974912367679897467L;

		public ActionMove(float x, float y) {
			super(x, y);
		}
	}

	public static class ActionLine extends PathAction {

		private static final long serialVersionUID = -5974912367678897467L;

		public ActionLine(float x, float y) {
			super(x, y);
		}
	}
}
