/*
 * Tests the daily reminder. Stopping the last activity must schedule an RTC_WAKEUP alarm for
 * AlarmReceiver and unique work named alarm for AlarmWorker, both at the next 19:01. When they
 * come due, each posts a notification only if POST_NOTIFICATIONS is granted, and the worker
 * retries if it is not. A test WorkManager with a synchronous executor runs the work as soon as
 * the test driver marks its delay met.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.solitaire.solitairefree.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private App app;
    private ActivityController<AppActivity> activity;
    private AlarmManager alarms;

    @Before
    public void startThenInitializeTestWorkManager() throws Exception {
        activity = Host.start(null);
        app = App.getInstance();
        // This is set up after Host.start because Host's launch clears WorkManager's statics. The
        // test instance is the one that later getInstance calls return.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Only unfinished work counts, so cancelled, replaced or succeeded requests drop out.
     */
    private List<WorkInfo> reminders() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("alarm").get().stream()
                .filter(info -> !info.getState().isFinished()).collect(Collectors.toList());
    }

    /** Stops the last activity, then lets both reminders come due. */
    private WorkInfo stopAndFireBoth() throws Exception {
        activity.pause().stop();
        // Fires the receiver's alarm, then idles the main looper so the broadcast is delivered.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        WorkInfo work = reminders().get(0);
        // Marking the delay met runs the worker synchronously. The info is then read again to see
        // its new state.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
        return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get();
    }

    @Test
    public void stoppingTheLastActivitySchedulesTheAlarmAndReplacesTheWorkForTheNext1901() throws Exception {
        activity.pause().stop();
        // Works out the target the same way AppActivity.setAlarm does, for 19:01, rolling to
        // tomorrow if that time has passed.
        long now = System.currentTimeMillis();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 1);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        List<WorkInfo> work = reminders();
        assertEquals(1, work.size());
        // The app measured its delay from an earlier now, so a difference of up to 5 s is allowed.
        assertEquals(next.getTimeInMillis() - now, work.get(0).getInitialDelayMillis(), 5_000);

        // A second stop schedules again, and REPLACE leaves a single pending request.
        activity.restart().resume().pause().stop();
        assertEquals(1, reminders().size());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(reminders().get(0).getId());
        // The minute is not zero-padded, so the worker logs 19:1.
        assertEquals(1, Host.count("AlarmWorker", "input data:arg1=19:1"));
    }

    @Test
    public void withThePermissionTheReceiverAndTheWorkerPostTheirNotifications() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WorkInfo work = stopAndFireBoth();
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification 1000 is the receiver's, on channel all_notifications. It opens AppActivity
        // with a task bundle whose page is daily. Notification 1 is the worker's, on channel 1.
        Notification daily = notifications.getNotification(1000);
        assertEquals("all_notifications", daily.getChannelId());
        List<String> texts = Arrays.asList(app.getResources().getStringArray(R.array.alarm_texts));
        // Both notification texts come from the seven-entry alarm_texts array.
        assertEquals(7, texts.size());
        assertTrue(texts.contains(daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        Intent open = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getBundleExtra("task").getString("page"));

        Notification reminder = notifications.getNotification(1);
        assertEquals("1", reminder.getChannelId());
        assertTrue(texts.contains(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(AppActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionNeitherPostsAndTheWorkerRetries() throws Exception {
        WorkInfo work = stopAndFireBoth();
        // Without the permission the worker asks for a retry, so after one attempt it is enqueued
        // again and no notification exists.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void requestPermissionAsksOnlyWhenNotGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // When the permission is granted, no request is made.
        App.requestPermission();
        assertNull(shadowOf(activity.get()).getLastRequestedPermission());

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // When it is denied, POST_NOTIFICATIONS is requested from the current activity.
        App.requestPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
