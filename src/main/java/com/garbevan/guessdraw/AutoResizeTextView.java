package com.garbevan.guessdraw;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text set through setTextAutoSize starts at sourceTextSize, capped by the
 * maximum size, and shrinks until it fits the view's box. The fit is made again whenever the box
 * changes size, so text set before layout fits once the view is laid out.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;

    public float sourceTextSize;
    private float maxTextSize = Float.MAX_VALUE;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceTextSize = getTextSize();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Sets both the starting and the largest size to size * density pixels.
     */
    public void setTextSizeFull(float size, float density) {
        sourceTextSize = size * density;
        maxTextSize = size * density;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
    }

    public void setTextAutoSize(CharSequence text) {
        setText(text);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        float size = Math.min(sourceTextSize, maxTextSize);
        if (width > 0 && height > 0) {
            TextPaint paint = new TextPaint(getPaint());
            while (size > MIN_TEXT_SIZE && textHeight(paint, size, width) > height) {
                size--;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
