/*
 * Wraps the Google Mobile Ads SDK for a Cocos2d-x JavaScript game as a singleton that holds one
 * banner, one interstitial and one rewarded ad. init stores the Activity and starts SDK
 * initialization, and the banner is built and loaded once that completes. Full-screen ads are kept
 * in fields until shown, then cleared, and a LoadAdTask is run with the key "inter" or "reward" to
 * request the next one. Show results go back to the game as app.platform calls evaluated on the GL
 * thread. Interstitial load failures are retried on a main-thread Handler with a growing delay,
 * which onPause cancels and onResume restarts at once.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Admob{
    private static final String TAG = "ADMOB_TAG";
    private static final String TAG_D = "ADMOB_TAG_DEBUG";
    private final static boolean DEBUG = false;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static Admob instance = null;
    /**
     * Set only by init, and every view, load and show call below uses it, so init must run before
     * any other method.
     */
    private Activity activity;
    /**
     * Null until loadBannerAd builds the banner, and null again after onDestroy.
     */
    private AdView mAdView;
    // banner
    private String bannerUnitIdRelease = "YOUR_BANNER_AD_UNIT_ID";
    // interstitial
    private String interstitialUnitIdRelease = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    // rewarded
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    private String bannerUnitIdTest = "ca-app-pub-3940256099942544/6300978111";
    private String interstitialUnitIdTest = "ca-app-pub-3940256099942544/1033173712";
    private String rewardedAdUnitIdTest = "ca-app-pub-3940256099942544/5224354917";

    private Bundle rewardExtras;
    private Bundle interExtras;
    /**
     * Changes only while bannerLayout exists, so it stays false when the banner is disabled.
     */
    public static boolean isBannerShowed = false;
    /**
     * True from onAdShowedFullScreenContent until dismissal; a failed show never sets it.
     */
    public static boolean isInterstitialAdShow = false;
    /**
     * Null means no interstitial is ready. The load callback sets it; dismissal, a failed show, a
     * failed load, reloadInterstitialAd and onDestroy clear it.
     */
    private InterstitialAd mInterstitial;
    /**
     * Null means no rewarded ad is ready. A successful load sets it; dismissal, a failed show, a
     * failed load, reloadRewardedAd and onDestroy clear it.
     */
    private RewardedAd mRewardedAd;
    /**
     * Last banner visibility asked for. It starts INVISIBLE, so the banner stays hidden until
     * showBannerAd. It is applied when the layout is built, so a show or hide that comes before
     * that still takes effect.
     */
    private int visibility = View.INVISIBLE;
    private String mMethod;

    /**
     * Main-looper Handler created in initial(); it is used only to post and remove interstitial
     * retries.
     */
    private Handler mainHandler;
    /**
     * The value is used as the delay before it is raised. Failures in a row wait 30, 40, 50, 60,
     * 70, 80 and then 90 s, and the delay stays at 90 s after that. A successful load resets it to
     * 30 s.
     */
    private int interstitialInterval =  30000; //30秒 小于90秒的时候，每次失败增加10s
    private int rewardedAdInterval = 30000;
    private int impressionInterval = 0;

    /**
     * Reset to 0 whenever a banner loads, so the count covers one loaded ad.
     */
    private int bannerClicked = 0; //如果发生超过一次点击，上传一次事件
    private int interstitialClicked = 0; //如果发生超过一次点击，上传一次事件
    private int rewardedAdClicked = 0;

    /**
     * Vertical container added over the Activity content to hold mAdView. showBannerAd and
     * hideBannerAd check it for null to tell whether the banner exists.
     */
    private LinearLayout bannerLayout;

    /**
     * Set only in the SDK's initialization-complete callback. onPause and onResume return early
     * until then.
     */
    private boolean isInitialized=false;
    private boolean rewardedAdCompleted=false;

    /**
     * A non-null value means a retry was posted and has not run yet, because the runnable clears
     * this field when it runs. onResume relies on this to restart a retry that onPause cancelled.
     */
    private Runnable interstitialRunnable;
    private Runnable rewardedAdRunnable;

    /**
     * Lazily creates the shared instance. There is no locking, so the first call is expected on
     * one thread.
     */
    public static Admob getInstance(){
        if(instance == null){
            instance = new Admob();
        }
        return instance;
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation, from the screen width
     * in dp.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to dp and truncates: 1080 px at density 2.75 gives 392.7, so the width
        // is 392.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        AdSize adSize= AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        Log.d(TAG, "adSize:"+adSize.toString()+"; adWidth:"+adWidth);

        return adSize;
    }

    /**
     * Stores the Activity before initial() because the SDK call and every later view operation
     * need it.
     */
    public void init(Activity activity){
        this.activity = activity;
        initial();

    }


    /**
     * Starts SDK initialization. Its completion listener logs each adapter, marks the object
     * initialized and loads the banner. mainHandler is created here as well, so interstitial
     * retries have a Handler to post to.
     */
    public void initial(){
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // Logs each mediation adapter's description and latency; nothing here depends on
                // their state.
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.i(TAG, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // The flag is set before the banner load, so onPause and onResume act from this
                // point on.
                isInitialized = true;
                loadBannerAd(); //初始化成功后，加载banner
            }
        });

        mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * The banner call does nothing if a banner already exists. Otherwise one LoadAdTask each is
     * run for "inter" and "reward".
     */
    public void loadAllAd(){
        loadBannerAd();
        new LoadAdTask().execute("inter");
        new LoadAdTask().execute("reward");
    }

    /**
     * An empty release unit id disables the banner entirely. In that case no layout is added, and
     * showBannerAd/hideBannerAd only record the wanted visibility. A banner that exists is kept.
     */
    private void loadBannerAd(){
        String adUnitId = bannerUnitIdRelease;
        if(adUnitId.length() == 0 || mAdView != null) {
            return;
        }
        mAdView = new AdView(this.activity);
        // The adaptive size is computed from the Activity, so it has to be set before the unit id
        // and the load request.
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                App.logEvent("admob_banner_onAdClicked");
                // On the first click only the base event is logged. From the second click on the
                // same loaded banner, the _more event is logged as well.
                bannerClicked++;
                if(bannerClicked > 1){
                    App.logEvent("max_banner_onAdClicked_more");
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "admob_banner_onAdClosed");
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.i(TAG, "admob_banner_onAdFailedToLoad" + error);
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Code to be executed when an impression is recorded
                // for an ad.
                Log.i(TAG, "admob_banner_onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "admob_banner_onAdLoaded");
                // Starts click counting again for the newly loaded banner.
                bannerClicked = 0;

                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                App.logEvent("admob_banner_onAdOpened");
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });

        bannerLayout = new LinearLayout(this.activity);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);
        // Applies the visibility recorded by any earlier showBannerAd or hideBannerAd call.
        bannerLayout.setVisibility(visibility);
        // The layout spans the full width, wraps its height and sits at the bottom centre, because
        // addContentView places it in the content FrameLayout.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); //布局融合方式
        bannerParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        // 转换像素比率
        float density = activity.getResources().getDisplayMetrics().density;
        // The inset is treated as dp and rounded to pixels: 10 × 2.75 = 27.5, plus 0.5 gives 28 px
        // of bottom margin.
        int insetBottom = (int) (App.safeAreaInsetsBottom()*density + 0.5f);
        bannerParams.bottomMargin = insetBottom;
        this.activity.addContentView(bannerLayout,bannerParams);

        // The AdView goes into the layout only after the layout is attached, and the load request
        // follows.
        this.bannerLayout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Any exception from loadAd is swallowed; the banner then just stays empty.
        try{
            mAdView.loadAd(adRequest);
        }catch(Exception e){
        }
    }

    //显示widget-广告
    public void showBannerAd(){
        // Runs on the UI thread because it changes a view. The wanted visibility is stored even
        // when no layout exists yet.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visibility = View.VISIBLE;
                if (bannerLayout != null){
                    bannerLayout.setVisibility(visibility);
                    isBannerShowed = true;
                }
            }
        });


    }

    //隐藏widget-广告
    public void hideBannerAd(){
        // INVISIBLE hides the banner but keeps its space in the layout. The stored value lets a
        // banner built later start hidden.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visibility = View.INVISIBLE;
                if(bannerLayout != null){
                    bannerLayout.setVisibility(visibility);
                    isBannerShowed = false;
                }
            }
        });

    }

    //释放广告引用
    public void onDestroy(){
        // Destroys the banner and cancels a pending interstitial retry, keeping its reference for
        // onResume. Afterwards hasInterstitialAd and hasRewardedAd report false until a new load
        // succeeds.
        if(mAdView != null){
            // Releases the banner view; bannerLayout stays attached to the content.
            mAdView.destroy();
        }
        if(interstitialRunnable != null){
            mainHandler.removeCallbacks(interstitialRunnable);
        }
        mAdView = null;
        mInterstitial = null;
        mRewardedAd = null;
    }
    /**
     * Removes the pending retry from the Handler but keeps interstitialRunnable set, so onResume
     * can tell that a retry was waiting.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        if(!isInitialized){
            return;
        }
        if(interstitialRunnable != null){
            mainHandler.removeCallbacks(interstitialRunnable);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        if(!isInitialized){
            return;
        }
        // When a retry was waiting, it is dropped and an "inter" task runs at once instead of
        // waiting out the rest of the delay.
        if(interstitialRunnable != null){
            interstitialRunnable = null;
            new LoadAdTask().execute("inter");
        }
    }

    /**
     * Does nothing when the release unit id is empty. The load is posted to the UI thread, every
     * result goes to the shared interstitialAdLoadCallback, and any exception thrown by the load
     * call is logged.
     */
    public void loadInterstitialAd(){
        String adUnitId = interstitialUnitIdRelease;
        if(adUnitId.length() == 0 ) {
            return;
        }

        //防止爆炸处理
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(activity,adUnitId, adRequest,
                            interstitialAdLoadCallback);
                }catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        });


    }

    /**
     * One callback instance serves every interstitial load, so the backoff and the click count
     * live across loads.
     */
    private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            mInterstitial = interstitialAd;
            Log.i(TAG, "admob_int_onAdLoaded");
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            interstitialInterval = 30000;
            interstitialClicked = 0;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // The ad is cleared so hasInterstitialAd reports false while the retry is pending.
            mInterstitial = null;
            Log.i(TAG, "admob_int_onAdFailedToLoad" + loadAdError);
            //防止因为网络或者其他原因造成的加载失败
            interstitialRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared first, so once the retry has fired onPause and onResume
                    // no longer see it as pending.
                    Admob.this.interstitialRunnable = null;
                    new LoadAdTask().execute("inter");
                }
            };
            // Posts with the current delay, then raises it by 10 s while it is below 3 × 30000 =
            // 90000 ms. At 80000 the retry waits 80 s and the next one 90 s; at 90000 there is no
            // further increase.
            mainHandler.postDelayed(interstitialRunnable, interstitialInterval);
            if (interstitialInterval < 3*30000){
                Admob.this.interstitialInterval = Admob.this.interstitialInterval + 10000;
            }
        }
    };

    /**
     * Does nothing when no interstitial is loaded. A new callback is attached before each show, so
     * its counters and flags refer to this display.
     */
    public void showInterstitialAd(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mInterstitial != null) {
                    mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            super.onAdClicked();
                            App.logEvent("admob_int_onAdClicked");
                            // The count is reset when an interstitial loads. The _more event
                            // starts with the second click on the same ad.
                            interstitialClicked++;
                            if(interstitialClicked > 1){
                                App.logEvent("admob_int_onAdClicked_more");
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            //该方法是onAdClosed方法替代实现
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            App.logEvent("admob_int_onAdDismissedFullScreenContent");
                            // The ad is cleared and a reload requested before the game is told, so
                            // hasInterstitialAd is already false when getInterSuccess runs.
                            mInterstitial = null;
                            isInterstitialAdShow = false;
                            new LoadAdTask().execute("inter");
                            // evalString is posted to the GL thread, where the Cocos JavaScript
                            // engine runs.
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("app.platform.getInterSuccess()");

                                }
                            });
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Called when ad fails to show.
                            Log.i(TAG, "admob_int_onAdFailedToShowFullScreenContent");
                            // A failed show only clears the ad and requests a reload: the game
                            // gets no callback, and isInterstitialAdShow keeps its value.
                            mInterstitial = null;
                            new LoadAdTask().execute("inter");

                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // Code to be executed when an impression is recorded
                            // for an ad.
                            Log.i(TAG, "admob_int_onAdImpression");
                        }


                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            App.logEvent("admob_int_onAdShowed");
                            isInterstitialAdShow = true;

                            //该方法是onAdOpened方法替代实现
                        }
                    });
                    mInterstitial.show(activity);
                }
            }
        });
    }

    public int impressionInterval(){
        return impressionInterval;
    }

    /**
     * The empty-id check runs inside the UI-thread runnable. Unlike interstitials, a failed load
     * is not retried here; mRewardedAd stays null until another "reward" task is run.
     */
    public void loadRewardedAd(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = rewardedAdUnitId;
                if(adUnitId.length() == 0 ){
                    return;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(activity, adUnitId,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                mRewardedAd = rewardedAd;
                                Log.i(TAG, "rewardedAd was loaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.i(TAG, "reward ad load faild:" + loadAdError.toString());
                                mRewardedAd = null;

                            }
                        });

            }
        });

    }

    /**
     * rewardType is pasted into the JavaScript text, so 3 gives
     * "app.platform.getRewardNormalSuccess(3)". Earning the reward sends getRewardNormalSuccess,
     * and dismissal sends getRewardWithDismissedSuccess whether or not a reward was earned. With
     * no ad loaded, the game gets nothing and a reload is requested.
     */
    public void showRewardedAd(int rewardType) {
        Log.i(TAG, "call showrewardedad");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedAd != null) {
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        /** Called when ad is dismissed. */


                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            Log.i(TAG, "rewardedAd was dismissed");

                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("app.platform.getRewardWithDismissedSuccess("+rewardType+")");
                                }
                            });
                            // Cleared after the dismissal callback is posted, then the next
                            // rewarded load is requested.
                            mRewardedAd = null;
                            new LoadAdTask().execute("reward");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when ad fails to show.
                            super.onAdFailedToShowFullScreenContent(adError);
                            Log.i(TAG, "rewardedAd was failed to show");
                            // A failed show clears the ad and requests a reload without any
                            // callback to the game.
                            mRewardedAd = null;
                            new LoadAdTask().execute("reward");
                        }

                        /** Called when ad is shown. */
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Don't set the ad reference to null to avoid showing the ad a second time.
                            super.onAdShowedFullScreenContent();
                            Log.i(TAG, "rewardedAd was showed");
                            App.logEvent("REWARDEDAD_SHOWED");
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            super.onAdClicked();
                            Log.i(TAG, "rewardedAd was clicked");
                            App.logEvent("REWARDEDAD_CLICKED");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            Log.i(TAG, "rewardedAd was impression");

                        }
                    });
                    // The earn listener is separate from the full-screen callback, so one view can
                    // send both game calls.
                    mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                            Log.i(TAG, "the user earned the reward");
                            App.logEvent("REWARDEDAD_USER_GET_ITEM");
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("app.platform.getRewardNormalSuccess("+rewardType+")");
                                }
                            });

                        }
                    });
                } else {
                    // No ad is ready, so a load is requested for a later call to use.
                    Log.i(TAG, "rewardedAd was not ready yet");
                    new LoadAdTask().execute("reward");
                }
            }
        });

    }

    //返回是否装在了视频广告
    public boolean hasRewardedAd(){
        // True only for an ad that has loaded and has not yet been shown, failed or been dropped.
        if(mRewardedAd != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Mutes ad audio and also sets the ad volume to 0.
     */
    public void muteAd(){
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0);
    }

    /**
     * Unmutes and restores full ad volume (1.0).
     */
    public void unmuteAd(){
        MobileAds.setAppMuted(false);
        MobileAds.setAppVolume(1.0f);
    }


    /**
     * True only for an interstitial that has loaded and has not yet been shown, failed or been
     * dropped.
     */
    public boolean hasInterstitialAd(){
        if(mInterstitial != null) {
            return  true;
        } else{
            return false;
        }
    }

    /**
     * Drops the current ad even if it is loaded, so hasRewardedAd reports false until the new load
     * succeeds.
     */
    public void reloadRewardedAd(){
        mRewardedAd = null;
        new LoadAdTask().execute("reward");

    }

    /**
     * Clearing interstitialRunnable stops a later onResume from starting a second immediate load
     * for a retry that was pending.
     */
    public void reloadInterstitialAd(){
        mInterstitial = null;
        interstitialRunnable = null;
        new LoadAdTask().execute("inter");
    }

}
