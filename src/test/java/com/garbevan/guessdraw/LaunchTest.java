/*
 * Tests the splash InitActivity from start to finish. Setting it up schedules a reminder alarm two
 * days ahead, loads the sound table and shows a progress dialog while an AsyncTask copies a
 * database file. Once the paused background executor and then the main looper have run, the file
 * exists, the dialog is gone and the splash hands over to StartActivity. The second test destroys
 * the splash before the copy runs and expects no activity to be started.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchSetsReminderCopiesDatabaseAndOpensMenu() {
        // AsyncTask background work waits in this executor until runAll, so the checks before that
        // call see the state while the copy is still pending.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Context context = RuntimeEnvironment.getApplication();
        File db = context.getDatabasePath("com.facebook.katana.jar");
        // The file must be absent here, or the later exists check would prove nothing.
        assertFalse(db.exists());

        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        long twoDays = AlarmManager.INTERVAL_DAY * 2;
        // The alarm must fire two days (172,800,000 ms) after now, within one minute either way,
        // which allows for time passing between scheduling and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - twoDays) < 60_000);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmService.class.getName(), reminder.getComponent().getClassName());
        assertEquals("Вас ждут новые рисунки, угадайте их!", reminder.getStringExtra("text"));
        assertEquals(15, CustomSoundPool.soundIds.length);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // runAll performs the background copy. Idling the main looper then delivers the task's
        // completion, which dismisses the dialog and starts the menu.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashDestroyedDuringCopyOpensNothing() {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        // The activity is destroyed before runAll, so the copy can only finish after the activity
        // is gone.
        controller.pause().stop().destroy();

        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // A progress dialog was created, so the copy had been launched; only the follow-on start
        // is suppressed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
