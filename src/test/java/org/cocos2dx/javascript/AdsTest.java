/*
 * Robolectric tests of the ad flow as the script drives it through App. They cover interstitial
 * and rewarded ads loading, showing, reporting to the script bridge's log and reloading, the
 * banner's placement, visibility and click events, the interstitial retry back-off while offline
 * and how pause and resume affect it, and a crash button that shows an interstitial. Each test
 * starts the app through Host, runs background and main-looper work with Host.settle, then checks
 * counts of log lines by tag.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String SCRIPT = "Cocos2dxJavascriptJavaBridge";
    /**
     * Logged once for each failed interstitial load while no network is active, so its count
     * equals the number of load attempts.
     */
    private static final String INTER_FAILED = "admob_int_onAdFailedToLoadLoadAdError{code=2, message=No active network}";

    private static ConnectivityManager network() {
        return (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Advances the main looper's clock so that delayed retries due in that span run, then settles
     * the work they started.
     */
    private static void idleFor(int seconds) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle();
    }

    @Test
    public void interstitialLoadsShowsTellsTheScriptAndReloads() throws Exception {
        Host.start(null);
        // Starting the app loads no interstitial by itself. reloadAd does, once the work is
        // settled.
        assertFalse(App.hasInterstitialAd());
        App.reloadAd();
        Host.settle();
        assertTrue(App.hasInterstitialAd());

        App.showInterstitialAd();
        // The flag is true while the ad is up and turns false once settle has processed its
        // dismissal.
        assertTrue(Admob.isInterstitialAdShow);
        Host.settle();
        assertFalse(Admob.isInterstitialAdShow);
        assertEquals(1, Host.count(SCRIPT, "evalString: app.platform.getInterSuccess()"));
        assertEquals(1, Host.count(App.TAG, "logEvent: admob_int_onAdShowed"));
        // After the show a new interstitial has been loaded, so one is available again.
        assertTrue(App.hasInterstitialAd());
    }

    @Test
    public void rewardedAsksForALoadWhenNoneThenRewardsTellsTheScriptAndReloads() throws Exception {
        Host.start(null);
        // With no rewarded ad ready, the call only asks for a load: nothing reaches the script,
        // and after settling an ad is ready.
        App.showRewardedAd(3);
        Host.settle();
        assertTrue(ShadowLog.getLogsForTag(SCRIPT).isEmpty());
        assertTrue(App.hasRewardedAd());

        App.reloadRewardedAd();
        // reloadRewardedAd drops the ready ad at once, and a new one arrives after settling.
        assertFalse(App.hasRewardedAd());
        Host.settle();
        App.showRewardedAd(3);
        Host.settle();
        List<String> script = ShadowLog.getLogsForTag(SCRIPT).stream().map(item -> item.msg).collect(Collectors.toList());
        // The reward and the dismissal each call back into the script with the amount passed, 3,
        // in that order.
        assertEquals(List.of("evalString: app.platform.getRewardNormalSuccess(3)",
                "evalString: app.platform.getRewardWithDismissedSuccess(3)"), script);
        assertTrue(App.hasRewardedAd());
    }

    @Test
    public void bannerSitsOverTheBottomInsetFollowsShowAndHideAlsoBeforeItExistsCountsClicksAndStaysOne() throws Exception {
        // A 24 px safe inset at the bottom, which the banner must take as its bottom margin.
        Host.setCutout(Insets.of(0, 0, 0, 24));
        // Holds AsyncTask's serial executor until the activity is set up, so the tasks queued by
        // onCreate run only after launch returns.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        AppActivity activity = Host.launch(null).get();
        gate.countDown();
        Host.awaitBackground();
        // With the background tasks done there is still no banner layout. showBannerAd is called
        // before it exists and must still leave it visible once built.
        assertNull(Host.banner(activity));
        App.showBannerAd();
        Host.settle();

        View banner = Host.banner(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(24, ((FrameLayout.LayoutParams) banner.getLayoutParams()).bottomMargin);
        App.hideBannerAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        App.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(71f, App.bannerHeight(), 0f);

        View adView = ((ViewGroup) banner).getChildAt(0);
        // The first click logs no _more event and the second logs it once, while clicked and
        // opened are logged on every click.
        adView.performClick();
        assertEquals(0, Host.count(App.TAG, "logEvent: max_banner_onAdClicked_more"));
        adView.performClick();
        assertEquals(2, Host.count(App.TAG, "logEvent: admob_banner_onAdClicked"));
        assertEquals(2, Host.count(App.TAG, "logEvent: admob_banner_onAdOpened"));
        assertEquals(1, Host.count(App.TAG, "logEvent: max_banner_onAdClicked_more"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // A second loadAllAd must not add another banner layout to the content. The child count
        // stays the same, and an interstitial is loaded as well.
        int views = content.getChildCount();
        Admob.getInstance().loadAllAd();
        Host.settle();
        assertEquals(views, content.getChildCount());
        assertTrue(App.hasInterstitialAd());
    }

    @Test
    public void failedInterstitialRetriesAfter30sGrowing10sUpTo90sAndBackTo30sAfterASuccess() throws Exception {
        Host.start(null);
        NetworkInfo online = network().getActiveNetworkInfo();
        // With no active network, each interstitial load fails with code 2.
        shadowOf(network()).setActiveNetworkInfo(null);
        App.reloadAd();
        Host.settle();
        int failures = 1;
        assertEquals(failures, Host.count("ADMOB_TAG", INTER_FAILED));
        // For each expected delay the loop waits one second short and sees no new failure, then
        // waits one more second and sees exactly one. The delays grow by 10 s from 30 s and stay
        // at 90 s.
        for (int delay : new int[] {30, 40, 50, 60, 70, 80, 90, 90}) {
            idleFor(delay - 1);
            assertEquals(failures, Host.count("ADMOB_TAG", INTER_FAILED));
            idleFor(1);
            assertEquals(++failures, Host.count("ADMOB_TAG", INTER_FAILED));
        }

        // Back online, the pending 90 s retry succeeds. A later failure must restart the back-off
        // at 30 s, which the 29 s plus 1 s check below shows.
        shadowOf(network()).setActiveNetworkInfo(online);
        idleFor(90);
        assertTrue(App.hasInterstitialAd());
        shadowOf(network()).setActiveNetworkInfo(null);
        App.reloadAd();
        Host.settle();
        assertEquals(++failures, Host.count("ADMOB_TAG", INTER_FAILED));
        idleFor(29);
        assertEquals(failures, Host.count("ADMOB_TAG", INTER_FAILED));
        idleFor(1);
        assertEquals(++failures, Host.count("ADMOB_TAG", INTER_FAILED));
    }

    @Test
    public void pauseCancelsAPendingRetryAndResumeIssuesItOnce() throws Exception {
        ActivityController<AppActivity> app = Host.start(null);
        shadowOf(network()).setActiveNetworkInfo(null);
        App.reloadAd();
        Host.settle();
        // Pausing cancels the pending 30 s retry, so even 100 s pass with no second attempt.
        app.pause();
        idleFor(100);
        assertEquals(1, Host.count("ADMOB_TAG", INTER_FAILED));
        // Resuming issues the retry once, giving exactly two failures.
        app.resume();
        Host.settle();
        assertEquals(2, Host.count("ADMOB_TAG", INTER_FAILED));
    }

    @Test
    public void crashButtonOverTheContentShowsAnInterstitial() throws Exception {
        AppActivity activity = Host.start(null).get();
        App.reloadAd();
        Host.settle();
        // crash() adds a full-width button as the last child of the content.
        Firebase.getInstance().crash();
        Host.settle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        Button crash = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Crash!", crash.getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, crash.getLayoutParams().width);
        // The click shows the interstitial loaded above, which reports success to the script once.
        crash.performClick();
        Host.settle();
        assertEquals(1, Host.count(SCRIPT, "evalString: app.platform.getInterSuccess()"));
    }
}
