package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * Singleton created on first getInstance. init keeps the activity.
 */
public class SDKWrapper {
    private static SDKWrapper instance;
    private Activity activity;

    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public void init(Activity aty) {
        activity = aty;
    }
}
