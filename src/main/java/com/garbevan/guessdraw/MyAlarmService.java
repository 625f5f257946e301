/*
 * Builds and posts one notification from the start intent's "text" extra, then stops itself. The
 * channel is registered on Android O and later before the notification is posted.
 */
package com.garbevan.guessdraw;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Started by the reminder alarm that InitActivity sets: shows the extra "text" as a notification
 * whose tap opens InitActivity, then stops.
 */
public class MyAlarmService extends Service {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            showNotification(intent.getStringExtra("text"));
        }
        // stopSelf with this startId stops the service only if no later start request has come in
        // since, so overlapping alarms are each handled before it stops.
        stopSelf(startId);
        // START_NOT_STICKY keeps the system from restarting the service after it is killed, so no
        // reminder is repeated.
        return START_NOT_STICKY;
    }

    private void showNotification(String text) {
        Intent intent = new Intent(this, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent once; the activity is opened with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the screens above an existing InitActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The same id names both the builder's channel and the channel created below, so the
        // notification goes to that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(getResources().getColor(R.color.white))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists again leaves it as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    "Push information", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A fixed id makes each new reminder replace the one still showing instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
