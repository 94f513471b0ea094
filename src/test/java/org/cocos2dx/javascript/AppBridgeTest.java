/*
 * Robolectric tests of App's static bridge calls. They cover event logging to Firebase Analytics
 * and AppsFlyer, the foreground event on returns, the review calls failing without the Play Store,
 * locale and package data, orientation with its safe-area insets, the ad mute flag, toasts and
 * moving the task back.
 */
package org.cocos2dx.javascript;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {

    /**
     * App.orientation is a static that lives on between tests in one JVM, so it is set back to
     * portrait after each test.
     */
    @After
    public void resetOrientation() {
        App.orientation = 0;
    }

    @Test
    public void logEventReachesFirebaseAndAppsFlyerWithThePrefix() throws Exception {
        Host.start(null);
        // Both sinks get the event with the ANDROID_ prefix. AppsFlyer also gets it as a value
        // mapped to itself.
        App.logEvent("Level_Won");
        assertEquals(1, Host.count("FirebaseAnalytics", "logEvent: ANDROID_Level_Won Bundle[{}]"));
        assertEquals(1, Host.count("AppsFlyerLib", "logEvent: ANDROID_Level_Won {ANDROID_Level_Won=ANDROID_Level_Won}"));
    }

    @Test
    public void enterForegroundIsLoggedOnEachReturnButNotAtTheFirstStart() throws Exception {
        ActivityController<AppActivity> app = Host.start(null);
        String event = "logEvent: ANDROID_Enter_Foreground Bundle[{}]";
        // The first start is not a return, so nothing is logged yet.
        assertEquals(0, Host.count("FirebaseAnalytics", event));
        for (int returns = 1; returns <= 2; returns++) {
            // Each stop, restart and resume cycle adds exactly one event.
            app.pause().stop();
            app.restart().resume();
            assertEquals(returns, Host.count("FirebaseAnalytics", event));
        }
    }

    @Test
    public void reviewEndsInItsFailureEventsWithoutThePlayStore() throws Exception {
        Host.start(null);
        App.review();
        App.review_old();
        // Runs the main-looper work that the review calls posted, so their failure events are
        // logged.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Host.count(App.TAG, "logEvent: Review_Request_Failed"));
        assertEquals(1, Host.count(App.TAG, "logEvent: Review_Not_Complete"));
    }

    @Test
    public void localePackageVersionAndImpressionInterval() throws Exception {
        Host.start(null);
        // CANADA_FRENCH gives language and country joined by a hyphen, fr-CA.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr-CA", App.getLocal());
        assertEquals("com.solitaire.solitairefree", App.packageName());
        assertEquals("1.0", App.versionName());
        assertEquals(0, App.impressionInterval());
    }

    @Test
    public void orientationIsSetByTheScriptAndPicksTheSafeAreaIndices() throws Exception {
        // The safe insets are left 4, top 8, right 12, bottom 16.
        Host.setCutout(Insets.of(4, 8, 12, 16));
        AppActivity activity = Host.start(null).get();

        // In landscape (1) the top reads the right inset, 12, and the left reads the top inset, 8.
        // The sides are rotated by one place.
        App.setOrientation(1);
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, App.getOrientation());
        assertEquals(12f, App.safeAreaInsetsTop(), 0f);
        assertEquals(8f, App.safeAreaInsetsLeft(), 0f);

        // Portrait (0) reads each side unchanged.
        App.setOrientation(0);
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, App.getOrientation());
        assertEquals(8f, App.safeAreaInsetsTop(), 0f);
        assertEquals(4f, App.safeAreaInsetsLeft(), 0f);
        assertEquals(16f, App.safeAreaInsetsBottom(), 0f);
        assertEquals(12f, App.safeAreaInsetsRight(), 0f);

        // Setting the orientation directly on the activity leaves App.getOrientation at 0, since
        // that value follows setOrientation.
        activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(0, App.getOrientation());
    }

    @Test
    public void muteToastAndMoveTaskToBack() throws Exception {
        AppActivity activity = Host.start(null).get();
        App.muteAd();
        assertTrue(App.AdMute);
        App.unmuteAd();
        assertFalse(App.AdMute);

        App.toast3("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        App.moveTaskToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
