/*
 * Handles Firebase data messages. It stores any coin gift a message carries and, when the app is
 * not in the foreground, posts a fixed notification that opens InitActivity. Priority 2 messages
 * notify at once, while other messages are limited by the last push time kept through Constant.
 * broadcaster, created in onCreate, serves sendIntent, which relays update text to in-process
 * receivers under two action names. Each notification is built on the service thread and posted
 * from the main looper.
 */
package com.garbevan.guessdraw;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        // Both keys must hold decimal integers; a missing or non-numeric value throws
        // NumberFormatException. For example, pushPriority "2" with coinsCount "50" stores a gift
        // of 50 and notifies immediately.
        int pushPriority = Integer.valueOf(data.get("pushPriority"));
        int coinsCount = Integer.valueOf(data.get("coinsCount"));

        // A zero or negative count leaves any stored gift unchanged.
        if (coinsCount > 0) {
            Constant.SetGiftSize(getApplicationContext(), coinsCount);
        }

        // нужно ли выводить notification
        if (!isAppOnForeground(getApplicationContext())) {
            // незамедлительно
            if (pushPriority == 2) {
                // Immediate pushes do not update the stored push time, so they do not delay the
                // next once-a-day notification.
                sendNotification(remoteMessage.getData().get("pushInfo"));
            } else {
                // Other priorities are shown at most once per DAY_IN_MILLIS, which is 24 hours. For
                // example, with a last push at 10:00, a message the next day at 09:59 is dropped.
                long lastPushTime = Constant.GetPushTime(getApplicationContext());
                // раз в сутки
                if (System.currentTimeMillis() - lastPushTime > DateUtils.DAY_IN_MILLIS) {
                    sendNotification(remoteMessage.getData().get("pushInfo"));
                    Constant.SetPushTime(getApplicationContext(), System.currentTimeMillis());
                }
            }
        }
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background, so the notification is still shown.
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly like the package and running at foreground importance
            // counts.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    private void sendIntent(RemoteMessage remoteMessage) {
        // Local broadcasts stay inside this process; receivers must register for this action
        // through LocalBroadcastManager.
        Intent intent = new Intent("ArtDuelData");

        String updateInfo = remoteMessage.getData().get("updateInfo");

        intent.putExtra("updateInfo", updateInfo);
        broadcaster.sendBroadcast(intent);

        // об удалении оповещаем отдельно
        if (updateInfo.contains("удалил")) {

            // Every message goes out under the first action. Those whose updateInfo contains the
            // matched word are sent again under this action, so a receiver listening only here
            // sees just those.
            Intent intent2 = new Intent("ArtDuelData2");
            intent2.putExtra("updateInfo", updateInfo);
            broadcaster.sendBroadcast(intent2);

        }


    }

    private void sendNotification(String body) {

        Intent intent = new Intent(this, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP drops any activities above an existing InitActivity in the task when the
        // notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle("Угадай видео-рисунок")
                        .setContentText("Вернись в игру и получи бонус")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        // Lollipop and later use the dedicated push icon with a white accent colour; older
        // versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_push);
            notificationBuilder.setColor(getResources().getColor(R.color.white));
        }
        else {
            // наш значок
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8 and later require a channel. Creating one that already exists with
                    // this ID does not reset the user's settings for it.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            "Push information",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                if (notificationManager != null) {
                    // The fixed ID 0 means each new notification replaces the previous one instead
                    // of stacking.
                    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
                }

            }
        });
    }

    private void scheduleJob() {
    }

    }
