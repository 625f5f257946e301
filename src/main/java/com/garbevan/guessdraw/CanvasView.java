package com.garbevan.guessdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbevan.drawduel.CustomPaint;
import com.garbevan.drawduel.CustomPath;
import com.garbevan.drawduel.PathPaint;
import com.garbevan.drawduel.PathPoints;
import com.garbevan.drawduel.SerializablePaintingHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a drawing back stroke by stroke: one logged action is added every FRAME_DELAY ms, each
 * stroke with its own colour and width. When the last action is drawn, every listener gets a
 * DrawAnimationEndEvent.
 */
public class CanvasView extends View {

    private static final long FRAME_DELAY = 20;

    /**
     * Set when the round ends; the next frame draws the rest at once.
     */
    public boolean isDrawToEnd = false;
    /**
     * The canvas only plays drawings back; while locked the player cannot draw on it.
     */
    public boolean isLocked = false;

    private final List<CustomPath> paths = new ArrayList<>();
    private final List<CustomPaint> paints = new ArrayList<>();
    private final List<DrawAnimationEndListener> listeners = new ArrayList<>();
    private SerializablePaintingHistory history;
    private int strokeIndex;
    private int actionIndex;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            do {
                if (!drawNextAction()) {
                    invalidate();
                    for (DrawAnimationEndListener listener : listeners) {
                        listener.handleDrawAnimationEndEvent(new DrawAnimationEndEvent(CanvasView.this));
                    }
                    return;
                }
            } while (isDrawToEnd);
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEventListener(DrawAnimationEndListener listener) {
        listeners.add(listener);
    }

    public void ShowPaint(SerializablePaintingHistory paintingHistory) {
        removeCallbacks(frame);
        history = paintingHistory;
        paths.clear();
        paints.clear();
        strokeIndex = 0;
        actionIndex = 0;
        post(frame);
    }

    /**
     * Adds the next logged action to the picture, starting a new path and paint with each stroke.
     * Returns false when nothing is left to draw.
     */
    private boolean drawNextAction() {
        while (strokeIndex < history.pathLists.size()) {
            List<PathPoints.PathAction> actions = history.pathLists.get(strokeIndex).actions;
            if (actionIndex == 0) {
                paths.add(new CustomPath());
                paints.add(newPaint(strokeIndex < history.paintLists.size()
                        ? history.paintLists.get(strokeIndex) : null));
            }
            if (actionIndex < actions.size()) {
                PathPoints.PathAction action = actions.get(actionIndex++);
                CustomPath path = paths.get(paths.size() - 1);
                if (action instanceof PathPoints.ActionMove) {
                    path.moveTo(action.getX(), action.getY());
                } else {
                    path.lineTo(action.getX(), action.getY());
                }
                return true;
            }
            strokeIndex++;
            actionIndex = 0;
        }
        return false;
    }

    private CustomPaint newPaint(PathPaint pathPaint) {
        CustomPaint paint = new CustomPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (pathPaint != null) {
            paint.setColor(pathPaint.getColor());
            paint.setStrokeWidth(pathPaint.getStrokeWidth());
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
