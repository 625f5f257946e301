/*
 * Splash screen that prepares the app and then hands over to StartActivity. onCreate schedules a
 * reminder two days ahead, loads the sound effects and shows a non-cancelable progress dialog. It
 * then starts AppInitializerTask, which runs SQLhelper.Initialize off the main thread. On success
 * the task closes the dialog, finishes this activity and opens the menu. On failure it shows an
 * error dialog whose button finishes this activity.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Calendar;

public class InitActivity extends Activity {

    PendingIntent pendingIntent;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        displayNotification();

        CustomSoundPool.InitSound(this);

        setContentView(R.layout.init_activity);

        progressDialog = showInitProgressDialog();

        new AppInitializerTask().execute((Void) null);
    }

    private void displayNotification() {
        // через 2 дня
        Intent myIntent = new Intent(this, MyAlarmService.class);
        myIntent.putExtra("text", "Вас ждут новые рисунки, угадайте их!");
        // The fixed request code identifies this alarm, and cancel below removes the earlier alarm
        // for the same intent. Each launch therefore moves the reminder to 48 hours from now; a
        // second launch five hours after the first pushes it five hours later.
        pendingIntent = PendingIntent.getService(this, 100500, myIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // An RTC alarm does not wake a sleeping device, so it is delivered once the device next
        // wakes.
        alarmManager.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY * 2, pendingIntent);
    }

    private ProgressDialog showInitProgressDialog() {

        ProgressDialog loadingDialog = new ProgressDialog(this);

        Window window = loadingDialog.getWindow();

        if (window != null)
        {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // A BadTokenException from show is swallowed, so the dialog is still configured and
        // returned even if it could not appear.
        try
        {
            loadingDialog.show();

            if (window != null)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

        }
        catch (WindowManager.BadTokenException ignored)
        {
        }

        // Not cancelable, so Back cannot dismiss it while initialization runs.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.progressdialog);

        return loadingDialog;
    }

    private void showInitErrorDialog(final String message) {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle("Ошибка =(");  // заголовок
        ad.setIcon(android.R.drawable.ic_dialog_alert);

        ad.setMessage(message);

        ad.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();
                InitActivity.this.finish();
            }
        });

        AlertDialog alert = ad.create();
        alert.show();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Zero animations make the switch from splash to menu appear instant.
        overridePendingTransition(0,0);
    }

    public void onStart(){
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected  void onDestroy()
    {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity if it is destroyed
        // while still showing.
        progressDialog.dismiss();
        Constant.onDestroy(this);
        ((App)this.getApplication()).unloadBackground(findViewById(R.id.init_head));
    }

    private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs off the main thread because it may copy the whole database file from
                // assets; a SQLiteException becomes a false result.
                SQLhelper.Initialize();
            } catch (SQLiteException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A destroyed splash neither opens the menu nor shows dialogs; a recreated one runs
            // its own task.
            if (isDestroyed()) return;

            if (aBoolean) {
                progressDialog.dismiss();
                // Finishing removes the splash from the back stack, so Back from the menu does not
                // return here.
                finish();
                startMainActivity();

            } else {
                progressDialog.dismiss();
                showInitErrorDialog("Сбой инициализации приложения");
            }
        }
    }
}
