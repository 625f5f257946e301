/*
 * A LinearLayout that is measured with its height spec on both axes, so it comes out square with
 * the side set by the height.
 */
package com.garbevan.guessdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout kept square: its width is taken from its height.
 */
public class SquareLayoutHorisontal extends LinearLayout {

    public SquareLayoutHorisontal(Context context) {
        super(context);
    }

    public SquareLayoutHorisontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height of 300 px, both specs are EXACTLY 300 and the layout measures 300
        // by 300, whatever width its parent offered.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
