package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the GameAnalytics SDK, which no registry here serves: it logs both calls. */
public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    public static void configureBuild(String build) {
        Log.i(TAG, "configureBuild: " + build);
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initialize: " + activity.getClass().getSimpleName() + " gameKey=" + gameKey + " secretKey=" + secretKey);
    }
}
