/*
 * Acts as the Android Application and as a static bridge that game script code calls for ads,
 * analytics, locale, orientation, safe-area insets, store reviews and notification permission.
 * onCreate stores the process-wide instance and builds the app-open ad manager, while the activity
 * used by most static helpers is stored only when init runs, so those helpers need init to have
 * run first. Ad calls go to the Admob singleton, and events go to Firebase and AppsFlyer under an
 * ANDROID_ prefix. Activity lifecycle callbacks count started activities to log returns to the
 * foreground and to schedule an alarm when the last one stops.
 */
package org.cocos2dx.javascript;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdSize;
import com.google.android.play.core.review.ReviewInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class App extends Application {

    public static final String TAG = "APP_TAG";
    /**
     * Set by muteAd and unmuteAd, so it holds the last mute state that was asked for.
     */
    public static boolean AdMute;
    /**
     * Last value passed to setOrientation, where 0 means portrait and any other value landscape;
     * the safe-area getters and AppOpenManager's ad load read it, and it starts at 0.
     */
    public static int orientation;
    private static App instance;
    /**
     * Copies of the four safe-area values, filled by init's delayed task; the shown code only logs
     * them.
     */
    private static float safeTop;
    private static float safeLeft;
    private static float safeBottom;
    private static float safeRight;
    /**
     * Activity passed to init, shared by the static helpers and returned by getCurrentActivity
     * when no running activity is found.
     */
    private static Activity activity;
    /**
     * Created in onCreate and used by showOpenAd.
     */
    private static AppOpenManager appOpenManager;
    /**
     * Review manager built in init, which only review_old uses.
     */
    private ReviewManager manager;
    /**
     * Number of activities started and not yet stopped, raised in onActivityStarted and lowered in
     * setAlarm.
     */
    private int activityCount = 0;
    private boolean ignore = true;
    /**
     * Read by setAlarm; while it is false, each drop to zero started activities schedules the
     * alarm.
     */
    private boolean isAlarmSet = false;

    /**
     * Converts the display width from pixels to density-independent units, which the adaptive
     * banner size API takes, and returns the anchored adaptive banner height in pixels for the
     * current orientation.
     */
    public static float bannerHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The cast truncates: a 1080 px wide display at density 2.75 gives 392.7, so adWidth is
        // 392.
        int adWidth = (int) (outMetrics.widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        Log.v(TAG, "bannerHeight= " + adSize.getHeightInPixels(activity));
        return adSize.getHeightInPixels(activity);
    }

    /**
     * Joins the default locale's language and country with a hyphen, as "en-US"; a locale with no
     * country gives "en-".
     */
    public static String getLocal(){
        Log.i(TAG,"getLocal");
        Locale current = Locale.getDefault();
        String language = current.getLanguage();
        String country = current.getCountry();
        return language + "-" + country;
    }

    /**
     * Returns 0 when the requested orientation is SCREEN_ORIENTATION_PORTRAIT or the sensor portrait
     * that setOrientation(0) asks for, and 1 for every other value.
     */
    public static int getOrientation(){
        Log.i(TAG,"getOrientation");
        int requested =instance.getCurrentActivity().getRequestedOrientation();
        return requested == SCREEN_ORIENTATION_PORTRAIT || requested == SCREEN_ORIENTATION_SENSOR_PORTRAIT ? 0 : 1;
    }

    public static void hideBannerAd(){
        Admob.getInstance().hideBannerAd();
        Log.i(TAG,"hideBannerAd");
    }

    public static void showBannerAd(){
        Admob.getInstance().showBannerAd();
        Log.i(TAG,"showBannerAd");
    }

    public static void showInterstitialAd(){
        Log.i(TAG,"showInterstitialAd");
        Admob.getInstance().showInterstitialAd();
    }

    /**
     * The ANDROID_ prefix is added once and the same name goes to both services; the AppsFlyer
     * value map uses that name as both key and value, so "Win" is sent as ANDROID_Win with
     * {ANDROID_Win: ANDROID_Win}.
     */
    public static void logEvent(String event){
        Log.i(TAG,"logEvent: "+event);
        try {
            String eventName = "ANDROID_" + event;
            Firebase.getInstance().logEvent(eventName);
            Map<String, Object> eventLog = new HashMap<String, Object>();
            eventLog.put(eventName, eventName);
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), eventName, eventLog);
        }catch (Error error){
            Log.e(TAG,error.getMessage());
        }

    }

    public static void moveTaskToBack(){
        // Posted to the UI thread; passing true moves the task back whether or not this activity
        // is the task's root.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.moveTaskToBack(true);
            }
        });
    }

    public static String packageName(){
        return App.getInstance().getPackageName();
    }

    public static String versionName(){
        try {
            // Reads the version of the activity's own package and returns an empty string if the
            // lookup throws.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void muteAd(){
        AdMute = true;
        Admob.getInstance().muteAd();
    }

    public static void unmuteAd(){
        AdMute = false;
        Admob.getInstance().unmuteAd();
    }

    /**
     * Asks for POST_NOTIFICATIONS only when it is not already granted, with request code 0.
     */
    public static void requestPermission(){
        int permissionState = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            String[] requestPermissions = {Manifest.permission.POST_NOTIFICATIONS};
            ActivityCompat.requestPermissions(activity, requestPermissions, 0);
        }
    }

    /**
     * 0 selects sensor portrait and any other value sensor landscape, so setOrientation(2) acts as
     * 1; the value is stored before it is applied to the activity found by getCurrentActivity.
     */
    public static void setOrientation(int co){
        Log.i(TAG,"setOrientation: "+co);
        orientation = co;
        int requested = co == 0 ? SCREEN_ORIENTATION_SENSOR_PORTRAIT : SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        instance.getCurrentActivity().setRequestedOrientation(requested);
    }

    /**
     * getSafeArea is read by index. With orientation 0 top and left come from indices 0 and 1;
     * otherwise top comes from index 3 and left from index 0. Right always reads index 3 and
     * bottom index 2.
     */
    public static float safeAreaInsetsTop(){
        if(orientation == 0){
            return Cocos2dxHelper.getSafeArea()[0];
        }
        return Cocos2dxHelper.getSafeArea()[3];
    }

    public static float safeAreaInsetsRight(){
        return Cocos2dxHelper.getSafeArea()[3];
    }

    public static float safeAreaInsetsBottom(){
        return Cocos2dxHelper.getSafeArea()[2];
    }

    public static float safeAreaInsetsLeft(){
        if(orientation == 0){
            return Cocos2dxHelper.getSafeArea()[1];
        }
        return Cocos2dxHelper.getSafeArea()[0];
    }

    public static void showRewardedAd(int id){
        Admob.getInstance().showRewardedAd(id);
    }

    public static void reloadAd() {
        Log.i(TAG,"reload intersitial ad");
        Admob.getInstance().reloadInterstitialAd();
    }

    public static void reloadRewardedAd() {
        Admob.getInstance().reloadRewardedAd();
    }

    public static boolean hasInterstitialAd(){
        return  Admob.getInstance().hasInterstitialAd();
    }

    public static boolean hasRewardedAd(){
        return  Admob.getInstance().hasRewardedAd();
    }

    public static int impressionInterval(){
        return  Admob.getInstance().impressionInterval();
    }

    /**
     * Posts to the UI thread and shows the message as a long toast over the activity from init.
     */
    public static void toast3(String mes){
        activity.runOnUiThread(() -> Toast.makeText(activity, mes, Toast.LENGTH_LONG).show());
    }

    public void toast(String mes){
    }

    public void toast2(String mes){
    }

    /**
     * Needs both onCreate, which builds appOpenManager, and init, which sets activity; the manager
     * shows a ready ad or starts a fetch.
     */
    public static void showOpenAd(){
        Log.i(TAG,"showOpenAd");
        activity.runOnUiThread(()-> appOpenManager.showAdIfAvailable());
    }

    /**
     * Builds a new review manager on each call instead of reusing the one from init. The review
     * flow is launched only when task.isSuccessful() holds; otherwise a failure event is logged. The
     * completion event fires when the flow task finishes, whatever the user chose.
     */
    public static void review(){
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        Task request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo info = (ReviewInfo) task.getResult();
                Task flow = reviewManager.launchReviewFlow(activity,info);
                flow.addOnCompleteListener(voidReviewTask -> {
                    App.logEvent("Review_Request_Complete");
                });
            }else {
                App.logEvent("Review_Request_Failed");
            }
        });
    }

    public static void handleTask(){
    }

    /**
     * Uses the review manager built in init and requests the flow from the UI thread, logging
     * Review_Success when the launched flow completes and Review_Not_Complete when the request
     * fails.
     */
    public static void review_old(){
        Log.i(TAG,"review");
        activity.runOnUiThread(()-> {
            Task request = instance.manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo info = (ReviewInfo) task.getResult();
                    Task flow = instance.manager.launchReviewFlow(activity, info);
                    flow.addOnCompleteListener(voidReviewTask -> App.logEvent("Review_Success"));
                } else {
                    App.logEvent("Review_Not_Complete");
                }
            });
        });
    }

    public static void disableSlashLL(){
        // Posted to the UI thread because AppActivity.inVisibleSplashLL runs from here.
        activity.runOnUiThread(() -> AppActivity.inVisibleSplashLL());
    }

    /**
     * When the user starts a touch scroll, clears focus from the focused view of the init
     * activity; every other scroll state is ignored.
     */
    protected class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    View v = activity.getCurrentFocus();
                    if (v != null) {
                        v.clearFocus();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Reads ActivityThread's activity records by reflection and returns the first record not
     * marked paused. It returns the activity given to init if every record is paused or any
     * reflective step throws.
     */
    public Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Stores the activity for the static helpers and builds the review manager, then reads the
     * safe-area values 100 ms later on the main looper rather than straight away.
     */
    public void init(Activity mAtv) {
        activity = mAtv;
        manager = ReviewManagerFactory.create(mAtv);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "safeAreaInsets");
                safeTop = Cocos2dxHelper.getSafeArea()[0];
                safeLeft = Cocos2dxHelper.getSafeArea()[1];
                safeBottom = Cocos2dxHelper.getSafeArea()[2];
                safeRight = Cocos2dxHelper.getSafeArea()[3];
                Log.v(TAG, "safeTop: " + safeTop);
                Log.v(TAG, "safeLeft: " + safeLeft);
                Log.v(TAG, "safeBottom: " + safeBottom);
                Log.v(TAG, "safeRight: " + safeRight);
            }
        }, 100);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first because the static helpers and the lifecycle callbacks
        // reach the app through it.
        instance = this;

        // activityCount counts started activities and falls again in setAlarm on each stop.
        // Enter_Foreground is logged on each 0-to-1 transition except the very first one, which
        // ignore swallows.
        instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activityCount == 0) {
                    if (ignore) {
                        ignore = false;
                    } else {
                        App.logEvent("Enter_Foreground");
                    }
                }
                ++activityCount;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                setAlarm();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });

        // AppOpenManager registers its own activity callbacks and process observer in its
        // constructor, so creating it here is enough to start app-open ads.
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Called on each activity stop. With two activities started, the first stop leaves the count
     * at 1 and schedules nothing, and the second brings it to 0 and calls AppActivity.setAlarm(19,
     * 1).
     */
    private void setAlarm() {
        --activityCount;
        if (activityCount == 0 && !isAlarmSet) {
            AppActivity.setAlarm(19, 1);
            Log.i(TAG,"setAlarm at = "+19 +" : "+1);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static App getInstance(){
        return instance;
    }
}
