/*
 * Asks ActivityManager for the running app processes and reports whether any of them has a name
 * exactly equal to the given package name.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

    /**
     * Whether a running app process of that package is there.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list is treated as no match and gives false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only an exact match counts, so a process whose name adds a suffix to the package
                // does not.
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
