/*
 * Tests two notification paths. In the first, the reminder alarm scheduled by creating
 * InitActivity is fired by hand and the service it starts is run; tapping the resulting
 * notification must then open InitActivity. In the second, push messages are fed to
 * MyFirebaseMessagingService as MESSAGING_EVENT intents. The tests then check the gift size, the
 * notifications and the push timestamp kept by Constant. The ActivityManager process list is set
 * so the app looks either background or foreground.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Both fields are set in setUp before each test; notifications is read through its shadow to
     * list what was posted.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the notification's EXTRA_TEXT; a notification without text would make toString throw.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderAlarmNotifiesAndTapOpensTheGame() throws Exception {
        // Calling create alone is enough for the reminder alarm to be scheduled.
        Robolectric.buildActivity(InitActivity.class).create();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();

        // Sending the alarm's PendingIntent is only recorded as a started service, so the service
        // is built and started explicitly below with that same intent.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Вас ждут новые рисунки, угадайте их!", text(notification));
        notification.contentIntent.send();
        assertEquals(InitActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every extra is a string, including the priority and the coin count. Idling afterwards runs
     * whatever the service posted to the main looper.
     */
    private static void push(String priority, String coins) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("pushPriority", priority).putExtra("coinsCount", coins).putExtra("pushInfo", "бонус");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Ui.idle();
    }

    /**
     * An empty process list means the app is not reported as foreground, which is the case in
     * which pushes notify.
     */
    private void inBackground() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.emptyList());
    }

    @Test
    public void pushStoresGiftAndNotifiesInBackground() {
        inBackground();
        push("2", "25");
        // Priority "2" stores the coin count as a pending gift and notifies with text that ends in
        // the pushInfo extra, but it leaves the push time at 0.
        assertEquals(25, Constant.GetGiftSize(app));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Вернись в игру и получи бонус", text(notification));
        assertEquals(0, Constant.GetPushTime(app));

        // An ordinary push carrying "0" coins does not overwrite the stored gift of 25, yet it
        // stamps the push time.
        push("1", "0");
        assertEquals(25, Constant.GetGiftSize(app));
        assertTrue(Constant.GetPushTime(app) > 0);
    }

    @Test
    public void ordinaryPushNotifiesAtMostOncePerDay() {
        inBackground();
        push("1", "0");
        long first = Constant.GetPushTime(app);
        assertTrue(first > 0);
        push("1", "0");
        // A second ordinary push within the same day does not restamp, so the time stays equal.
        assertEquals(first, Constant.GetPushTime(app));

        // 86,400,001 ms ago is one day plus one millisecond, just past the limit, so the next push
        // stamps a new time within the last minute.
        Constant.SetPushTime(app, System.currentTimeMillis() - 86_400_001L);
        Ui.idle();
        push("1", "0");
        assertTrue(Constant.GetPushTime(app) > System.currentTimeMillis() - 60_000);
    }

    @Test
    public void foregroundPushOnlyStoresGift() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // A process with the app's own package name and foreground importance makes the app count
        // as being in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        push("2", "5");
        assertEquals(5, Constant.GetGiftSize(app));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
