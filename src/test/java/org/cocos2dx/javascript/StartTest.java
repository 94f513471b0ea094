/*
 * Robolectric tests of the launch path: ResultActivity's splash must start AppActivity after one
 * second, and AppActivity, started with a task bundle, must keep that bundle, bring up each SDK
 * once and keep its own splash until the script side hides it.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsOneSecondThenAppActivityOpensWithoutTask() {
        ResultActivity splash = Robolectric.buildActivity(ResultActivity.class).setup().get();
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof LinearLayout);

        // 950 ms and then 50 ms bracket the one-second delay: nothing has started just before it,
        // and AppActivity has started at it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(950));
        // peek leaves the intent queued for the getNextStartedActivity call below.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("task"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appActivityGetsTheTaskRunsTheSdkInitsAndKeepsItsSplashUntilTheScriptHidesIt() throws Exception {
        Bundle task = new Bundle();
        task.putString("page", "daily");
        AppActivity activity = Host.start(new Intent().putExtra("task", task)).get();

        assertEquals("daily", activity.getIntent().getBundleExtra("task").getString("page"));
        assertEquals(1, Host.count("initSDKTask", "result:102"));
        assertEquals(1, Host.count("GameAnalytics", "configureBuild: 1.0"));
        // The GameAnalytics stub logs the activity's simple class name and both keys as given.
        assertEquals(1, Host.count("GameAnalytics", "initialize: AppActivity gameKey=YOUR_GAME_KEY secretKey=YOUR_SECRET_KEY"));
        // The AppsFlyerLib stub logs the package name of the context it is given.
        assertEquals(1, Host.count("AppsFlyerLib", "start: com.solitaire.solitairefree devKey=YOUR_DEV_KEY"));
        assertEquals(1, Host.count("ADMOB_TAG", "admob_banner_onAdLoaded"));
        assertEquals("1.0", App.versionName());

        // Child 0 is the empty FrameLayout that the Cocos2dxActivity stub sets as content, so the
        // splash added over it is child 1.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        App.disableSlashLL();
        assertEquals(View.GONE, splash.getVisibility());
    }
}
