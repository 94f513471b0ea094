/*
 * Posts a reminder notification each time this broadcast receiver fires. onReceive builds an
 * Intent that opens AppActivity with a "task" bundle whose "page" is "daily" and wraps it in a
 * PendingIntent. On Android O and later it makes sure the "all_notifications" channel exists, then
 * posts a notification with text from getAlarmText. Nothing is posted without the
 * POST_NOTIFICATIONS permission, and exceptions are caught and logged inside onReceive.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.solitaire.solitairefree.R;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ALARM Receiver";
    /**
     * Each alarm replaces this receiver's earlier notification instead of adding another. It
     * differs from AlarmWorker's id 1, so the two can show together.
     */
    private static final int NOTIFICATION_ID = 1000;
    private final Boolean REALARM = false;

    @SuppressLint("NotificationTrampoline")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "alarm work");

        try {
            Log.v(TAG, "alarm.running");

            Intent notifIntent = new Intent(context, AppActivity.class);
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("page", "daily");
            // "page" travels inside a Bundle under the "task" extra, not as a top-level extra.
            notifIntent.putExtra("task",bundle);

            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent gets
            // these extras. FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("Solitaire");
            bigTextStyle.setBigContentTitle("big title");
            bigTextStyle.setSummaryText("big Text in detail");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. The id here must match the one passed
            // to the builder below, and the name and description both come from the same string
            // resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                CharSequence name = context.getString(R.string.common_google_play_services_notification_channel_name);
                String description = context.getString(R.string.common_google_play_services_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("all_notifications", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            }

            // PRIORITY_HIGH applies below Android O, where the channel's importance takes over.
            // setAutoCancel removes the notification when it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "all_notifications");
            builder.setContentTitle("Solitaire")
                    .setContentText(getAlarmText(context))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // Without the permission it returns quietly, with nothing posted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                return;
            }
            notificationManagerCompat.notify(NOTIFICATION_ID, builder.build());
            String packageName = "com.solitaire.solitairefree";
            // The result is only logged.
            boolean isAlive = Utils.isAppAlive(context,packageName);
            Log.i(TAG, "alarmreceiver isappalive:"+isAlive);
        } catch (Exception e) {
            Log.e(TAG, "alarm on receive faild:"+e.getMessage());
        }
    }

    private Intent getAppActivity(Context context){
        /*** 获取最上层Activity的包名和类名 ***/
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).baseActivity;//Activity完整路径
        Intent packageApp = new Intent();
        packageApp.setComponent(cn); // 设置Activity
        packageApp.setAction(Intent.ACTION_MAIN);
        packageApp.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageApp;
    }

    /**
     * Picks an index from 0 to 6 with equal chance: Math.random() 0.5 gives 3.5, floored to 3.
     * alarm_texts needs at least seven entries, or the lookup throws, and onReceive's catch then
     * logs it.
     */
    private String getAlarmText(Context context) {
        String[] alarmTextToday = context.getResources().getStringArray(R.array.alarm_texts);

        double min=0.0;
        double max=7.0;
        double doubleRandom=Math.random()*(max-min)+min;
        int pick=(int)Math.floor(doubleRandom);

        return alarmTextToday[pick];
    }

}
