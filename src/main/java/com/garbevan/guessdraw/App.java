package com.garbevan.guessdraw;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The application object; SQLhelper reaches the application context through getInstance.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Drops the background of a screen's head view so its bitmap is not kept after the activity
     * is destroyed. A null view is ignored.
     */
    public void unloadBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        view.setBackground(null);
    }
}
