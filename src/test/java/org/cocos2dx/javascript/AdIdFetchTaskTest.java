/*
 * Checks the advertising-id path when Google Play is not available. Starting the app must store
 * the Android id set here under advertising_id in the ad_id preferences, and must leave an earlier
 * limit_ad_tracking value alone.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdIdFetchTaskTest {

    @Test
    public void withoutGooglePlayTheAndroidIdIsStoredAndTheTrackingFlagStays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a71d03e8b64");
        SharedPreferences prefs = app.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
        // commit writes at once, so the true value is in place before the app starts. It still
        // reads true afterwards only if nothing overwrote it.
        prefs.edit().putBoolean("limit_ad_tracking", true).commit();

        Host.start(null);
        assertEquals("5f2c9a71d03e8b64", prefs.getString("advertising_id", null));
        assertTrue(prefs.getBoolean("limit_ad_tracking", false));
    }
}
