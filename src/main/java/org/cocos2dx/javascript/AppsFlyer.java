package org.cocos2dx.javascript;

import com.appsflyer.AppsFlyerLib;

/**
 * Singleton created on first getInstance. init starts AppsFlyer for the application.
 */
public class AppsFlyer {
    private static AppsFlyer instance;

    public static AppsFlyer getInstance() {
        if (instance == null) {
            instance = new AppsFlyer();
        }
        return instance;
    }

    public void init(App app) {
        AppsFlyerLib.getInstance().start(app, "YOUR_DEV_KEY");
    }
}
