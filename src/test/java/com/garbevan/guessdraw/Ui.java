/*
 * Static helpers shared by the tests, built around the main looper. Each click idles the looper
 * afterwards so posted work has run before the assertions, and waitFor keeps idling it while
 * another thread finishes. Views are found by text through a recursive search, and dialogs by
 * asking ShadowDialog for the latest one. A test must therefore call dialog() right after the
 * action that opened the dialog.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test helpers: the main looper, views found by their text, the latest dialog, preferences. */
final class Ui {

    /**
     * Cannot be instantiated; every member is static.
     */
    private Ui() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work started on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds, idling the main looper and sleeping 10 ms between checks,
        // and fails the test on timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Searches depth first, visiting children in index order, and returns the first TextView whose
     * text equals the string exactly, or null if there is none.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View view = withText(root, text);
        // The searched text is the failure message, so a missing button is named in the failure.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    static void click(Dialog dialog, int id) {
        // The id must exist in the dialog; otherwise findViewById returns null and the click
        // throws.
        dialog.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The default shared preferences of the test application: the store the tests seed before a
     * launch and read back afterwards.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
