package org.cocos2dx.lib;

import android.app.Activity;
import android.view.DisplayCutout;

/**
 * Stand-in for the Cocos2d-x engine's helper, with only what the app calls. There is no GL thread
 * here, so runOnGLThread runs its Runnable on the main thread.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * The activity's display-cutout safe insets in dp, as {top, left, bottom, right}; 0
     * where there are none.
     */
    public static float[] getSafeArea() {
        float[] area = new float[4];
        DisplayCutout cutout = sActivity.getWindowManager().getDefaultDisplay().getCutout();
        if (cutout != null) {
            float density = sActivity.getResources().getDisplayMetrics().density;
            area[0] = cutout.getSafeInsetTop() / density;
            area[1] = cutout.getSafeInsetLeft() / density;
            area[2] = cutout.getSafeInsetBottom() / density;
            area[3] = cutout.getSafeInsetRight() / density;
        }
        return area;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnUiThread(runnable);
    }
}
