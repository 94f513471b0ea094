package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.AsyncTask;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part of starting the app under Robolectric, as the system would for a new
 * process: it starts the manifest's provider, opens the launcher with the given intent, lets its
 * second pass, opens the activity that it asked for and destroys the finished launcher.
 */
class Host {

    /** Starts the app, then lets it settle. */
    static ActivityController<AppActivity> start(Intent launch) throws Exception {
        ActivityController<AppActivity> app = launch(launch);
        settle();
        return app;
    }

    static ActivityController<AppActivity> launch(Intent launch) throws ReflectiveOperationException {
        // Statics live on between tests in one JVM; a new process starts without them.
        reset(AppInitializer.class, "sInstance");
        reset(WorkManagerImpl.class, "sDelegatedInstance");
        reset(WorkManagerImpl.class, "sDefaultInstance");
        reset(Admob.class, "instance");
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, launch).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(result.get()).getNextStartedActivity();
        result.pause();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, next).setup();
        result.stop().destroy();
        return app;
    }

    /** Waits for the background tasks that were started. */
    static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Lets the background tasks finish, and runs what they posted, until the app is still. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            awaitBackground();
            shadowOf(getMainLooper()).idle();
        }
    }

    static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    /** Gives the default display a cutout whose safe insets are these, in px. */
    static void setCutout(Insets safeInsets) {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(safeInsets, null, null, null, null));
    }

    /** The layout that holds the banner, over the activity's content. */
    static View banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView) {
                return child;
            }
        }
        return null;
    }

    static void reset(Class<?> owner, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
