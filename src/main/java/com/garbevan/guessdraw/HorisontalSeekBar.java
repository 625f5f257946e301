/*
 * A SeekBar subclass that adds only the layout-inflation constructor and no behaviour of its own.
 */
package com.garbevan.guessdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The age dialog's horizontal bar.
 */
public class HorisontalSeekBar extends SeekBar {

    public HorisontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
