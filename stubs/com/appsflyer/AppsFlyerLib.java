package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK, which would reach its vendor's servers: it logs what
 * it gets, and says so when an event comes before start.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void start(Context context, String devKey) {
        this.devKey = devKey;
        Log.i(TAG, "start: " + context.getPackageName() + " devKey=" + devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            Log.w(TAG, "logEvent before start: " + eventName);
        }
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues);
    }
}
