/*
 * Loads full-screen app-open ads and shows one whenever the process comes to the foreground. The
 * constructor registers the object for activity callbacks, which keep currentActivity on the last
 * started or resumed activity, and as a process lifecycle observer, whose ON_START calls
 * showAdIfAvailable unless an interstitial is showing. showAdIfAvailable shows a held ad that is
 * old enough and not expired, or else starts a fetch. Dismissal or failure clears the ad and
 * fetches again, so each show queues the next load. Static flags track whether an ad is on screen
 * and whether the banner must come back after it closes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final App myApp;
    private final String AD_UNIT_ID_DEBUG = "ca-app-pub-3940256099942544/3419835294";
    private final String AD_UNIT_ID_RELEASE = "YOUR_AD_UNIT_ID";
    /**
     * Overwritten with the release value in each constructor and read by fetchAd.
     */
    private static String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Null until a load succeeds and cleared again after the ad is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;
    /**
     * Wall-clock milliseconds of the last successful load, 0 before any load.
     */
    private long loadTime = 0;
    /**
     * True from onAdShowedFullScreenContent until dismissal; while it is true showAdIfAvailable
     * shows nothing.
     */
    private static boolean isShowingAd = false;
    /**
     * Whether the banner was visible when the app-open ad appeared, so dismissal can show it
     * again.
     */
    private static boolean isShowBannerAd = false;
    private static final String LOG_TAG = "AppOpenManager";

    public AppOpenManager(App myApp) {
        AD_UNIT_ID = AD_UNIT_ID_RELEASE;
        this.myApp = myApp;
        this.myApp.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns early only when isAdAvailable holds. An ad held for less than one minute fails that
     * check, so a new load starts and replaces it when it arrives.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Called when an app open ad has loaded.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                Log.d(LOG_TAG, "openad_loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Called when an app open ad has failed to load.
                Log.e(LOG_TAG, loadAdError.toString());
            }
        };
        AdRequest request = getAdRequest();
        // The ad orientation is fixed at load time from App.orientation: 0 gives portrait,
        // anything else landscape.
        int orientation = App.orientation == 0 ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        AppOpenAd.load(
                myApp, AD_UNIT_ID, request,
                orientation, loadCallback);
    }

    /**
     * Runs when the process comes to the foreground and is skipped while Admob's
     * isInterstitialAdShow flag is set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!Admob.isInterstitialAdShow)
            showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            App.logEvent("openad_clicked");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad is cleared before fetchAd, which would otherwise return early
                            // while the spent ad still counts as available.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                            if (isShowBannerAd) {
                                Admob.getInstance().showBannerAd();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e(LOG_TAG, "openad_onAdFailedToShowFullScreenContent");
                            // Clearing the ad here also lets the following fetch start a fresh
                            // load.
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            // Records whether Admob reports the banner as showing before hiding
                            // it, so dismissal restores the same state.
                            isShowBannerAd = Admob.isBannerShowed;
                            Admob.getInstance().hideBannerAd();
                            App.logEvent("openad_onAdShowed");
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity comes from the lifecycle callbacks and is set to null by any
            // activity's onActivityDestroyed.
            appOpenAd.show(currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * numHours 4 gives a limit of 14,400,000 ms, and an age equal to the limit fails the strict
     * comparison.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3_600_000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * numMinutes 1 gives 60,000 ms, and the ad must be strictly older than that.
     */
    private boolean wasLoadTimeMoreThanNMinutesAgo(double numMinutes) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerMinute = 60_000;
        return (dateDifference > (numMilliSecondsPerMinute * numMinutes));
    }

    /**
     * Available only when an ad is held, more than one minute has passed since it loaded and fewer
     * than four hours, after which it has expired.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeMoreThanNMinutesAgo(1) && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity was destroyed, until the next start or resume sets it again.
        currentActivity = null;
    }

}
