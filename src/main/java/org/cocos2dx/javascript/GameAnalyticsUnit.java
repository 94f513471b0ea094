/*
 * Reads the app's version name and starts the GameAnalytics SDK with it, through a singleton
 * created on first use.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsUnit {
    private static GameAnalyticsUnit instance;
    private Activity activity;

    public static GameAnalyticsUnit getInstance() {
        if (instance == null) {
            instance = new GameAnalyticsUnit();
        }
        return instance;
    }

    public void init(Activity aty) {
        activity = aty;
        // Kept as the build version when the package lookup throws.
        String versionName = "1.0.0";
        PackageManager pkManager = aty.getPackageManager();
        try {
            PackageInfo packageInfo = pkManager.getPackageInfo(aty.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // configureBuild receives the version before initialize is called with the activity and keys.
        GameAnalytics.configureBuild(versionName);
        GameAnalytics.initialize(activity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }
}
