/*
 * Runs as a WorkManager Worker that posts a reminder notification each time it executes. On
 * Android O and later doWork creates the high-importance channel "1". It then builds a
 * notification that opens AppActivity inside this app's package, with text from getAlarmText, and
 * posts it under id 1. Without the POST_NOTIFICATIONS permission it returns Result.retry, so
 * WorkManager runs it again under its backoff policy. Otherwise it updates two static fields and
 * returns success.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solitaire.solitairefree.R;

import java.util.Calendar;

public class AlarmWorker extends Worker {
    private Context context;
    private static final String TAG = "AlarmWorker";
    /**
     * Static, so these are shared by every worker run in the same process and start over when the
     * process restarts.
     */
    private static boolean isSentAfter19=false;
    private static int activeTimes=0;

    public AlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }
    @SuppressLint("ServiceCast")
    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "doworking");
        // arg1 is only logged; nothing else reads the input data.
        Log.i(TAG, "input data:arg1=" + getInputData().getString("arg1"));

        Calendar calendar = Calendar.getInstance();
        //获取表示当前小时数的日历字段
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "1" must match the builder's. Creating a channel that already exists
            // does not change its importance.
            NotificationChannel channel = new NotificationChannel("1", "study", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(getApplicationContext(), AppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.solitaire.solitairefree");

        // Request code 1 differs from AlarmReceiver's 0, so the two PendingIntents never overwrite
        // each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "1");
        builder.setContentTitle("Solitaire")
                .setContentText(getAlarmText(this.getApplicationContext()))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // Asks WorkManager to retry rather than fail, so the notice can still go out once the
        // permission is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return Result.retry();
        }
        // A fixed id, so each run replaces this worker's earlier notification.
        notificationManagerCompat.notify(1, builder.build());
        isSentAfter19=true;
        activeTimes++;

        return Result.success();
    }

    /**
     * Same choice as in AlarmReceiver, an index from 0 to 6 (Math.random() 0.9 gives 6.3, so 6).
     * Here nothing catches an out-of-range index, so the exception leaves doWork.
     */
    private String getAlarmText(Context context) {
        String[] alarmTextToday= context.getResources().getStringArray(R.array.alarm_texts);

        double min=0.0;
        double max=7.0;
        double doubleRandom=Math.random()*(max-min)+min;
        int pick=(int)Math.floor(doubleRandom);

        return alarmTextToday[pick];
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
