package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Keeps the advertising id and the limit-ad-tracking flag in the app's preferences.
 */
public class AdIdPrefs {
	private static SharedPreferences prefs;

	/**
	 * A null id stores the Android id in its place.
	 */
	public static void setAdvertisingId(String id, Activity activity) {
		prefs = activity.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
		if (id == null) {
			id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		prefs.edit().putString("advertising_id", id).apply();
	}

	/**
	 * Writes to the preferences that setAdvertisingId opened, so it is called after it.
	 */
	public static void setLimitAdTracking(boolean limit) {
		prefs.edit().putBoolean("limit_ad_tracking", limit).apply();
	}
}
