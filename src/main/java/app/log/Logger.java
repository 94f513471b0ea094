/*
 * Sends debug and error messages to Android's log under one shared tag.
 */
package app.log;

import android.util.Log;

public class Logger {
	private static final String TAG = "app";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
