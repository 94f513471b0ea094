/*
 * Hosts the game engine's screen. On creation it lays a full-screen splash view over the content
 * and starts two background tasks, SDK setup and the advertising-id fetch. It forwards resume,
 * pause and destroy to the Admob singleton. The splash sits in a static field so that the static
 * inVisibleSplashLL can hide it, which needs onCreate to have run first. The static setAlarm uses
 * the App instance as its context and schedules a reminder at the next given time of day, both
 * through AlarmManager and through WorkManager.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solitaire.solitairefree.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.ads.AdIdFetchTask;

/**
 * The engine's activity. Its splash overlay stays over the game until the script calls
 * App.disableSlashLL.
 */
public class AppActivity extends Cocos2dxActivity {
    private static View splashLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashLL = getLayoutInflater().inflate(R.layout.splashfile, null);
        addContentView(splashLL, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new InitSdkTask().execute(this);
        new AdIdFetchTask(this).execute();
    }

    /**
     * Throws NullPointerException if no onCreate has set splashLL yet.
     */
    public static void inVisibleSplashLL() {
        splashLL.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Admob.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Admob.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Admob.getInstance().onDestroy();
    }

    /**
     * Schedules the daily reminder for the next hour:minute, today or tomorrow: an alarm for
     * AlarmReceiver, and AlarmWorker as unique work, which a new call replaces.
     */
    public static void setAlarm(int hour, int minute) {
        Context context = App.getInstance();
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a call at 18:30 for 19:01 keeps today's 19:01, while a call at 19:05 moves to
        // tomorrow's. Exactly 19:01:00.000 counts as past.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The same request code and intent give the same PendingIntent on each call, so
        // alarmManager.set replaces the earlier alarm and does not add a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

        // The delay is measured from the same now as the alarm, so both come due together. The
        // input holds the unpadded minute, for example "19:1".
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setInitialDelay(calendar.getTimeInMillis() - now, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putString("arg1", hour + ":" + minute).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("alarm", ExistingWorkPolicy.REPLACE, request);
    }
}
