/*
 * Sends the app to the background and back, one trip after another, and forces the app-open ad's
 * state by reflection. loadTime in AppOpenManager sets the ad's age, Admob.isInterstitialAdShow
 * blocks the ad, and a stub AppOpenAd makes showing fail. Counts of openad_loaded and
 * openad_onAdShowed log lines show when the ad is loaded and shown.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Its own class, so that ProcessLifecycleOwner, which lives on between tests, is this app's. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    private static final String SHOWED = "logEvent: openad_onAdShowed";

    /**
     * Each trip keeps the app in the background for one second between stop and restart.
     */
    private static void backAndForth(ActivityController<AppActivity> app) throws InterruptedException {
        app.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
    }

    @Test
    public void shownOnReturnWhenHeldOverAMinuteUnderFourHoursAndNoInterstitialIsUpWithTheBannerRestoredAndReplacedWhenItFails() throws Exception {
        ActivityController<AppActivity> app = Host.start(null);
        assertEquals(1, Host.count("AppOpenManager", "openad_loaded"));
        App.showBannerAd();

        // The ad was loaded less than a minute ago, so the return shows nothing.
        backAndForth(app);
        Host.settle();
        assertEquals(0, Host.count(App.TAG, SHOWED));

        Field appOpenManager = App.class.getDeclaredField("appOpenManager");
        appOpenManager.setAccessible(true);
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Setting loadTime 60_001 ms back makes the ad just over a minute old, old enough to show.
        loadTime.setLong(appOpenManager.get(null), System.currentTimeMillis() - 60_001);
        // An interstitial marked as up blocks the app-open ad even though the ad is old enough.
        Admob.isInterstitialAdShow = true;
        backAndForth(app);
        Host.settle();
        assertEquals(0, Host.count(App.TAG, SHOWED));

        Admob.isInterstitialAdShow = false;
        backAndForth(app);
        View banner = Host.banner(app.get());
        // The banner is hidden while the app-open ad shows. After dismissal it is visible again
        // and a fresh ad has been loaded, making three loads.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        Host.settle();
        assertEquals(1, Host.count(App.TAG, SHOWED));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(3, Host.count("AppOpenManager", "openad_loaded"));

        // Over four hours old: the ad is not shown and a new one is loaded instead, the fourth
        // load.
        loadTime.setLong(appOpenManager.get(null), System.currentTimeMillis() - 4 * 3_600_000 - 1);
        backAndForth(app);
        Host.settle();
        assertEquals(1, Host.count(App.TAG, SHOWED));
        assertEquals(4, Host.count("AppOpenManager", "openad_loaded"));

        Field appOpenAd = AppOpenManager.class.getDeclaredField("appOpenAd");
        appOpenAd.setAccessible(true);
        // Stub whose show fails at once through the callback the app set on it.
        appOpenAd.set(appOpenManager.get(null), new AppOpenAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }
        });
        loadTime.setLong(appOpenManager.get(null), System.currentTimeMillis() - 60_001);
        backAndForth(app);
        Host.settle();
        // The failed show leads to a replacement load, the fifth.
        assertEquals(5, Host.count("AppOpenManager", "openad_loaded"));
    }
}
