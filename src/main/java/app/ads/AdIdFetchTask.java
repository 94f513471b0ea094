/*
 * Fetches the Google advertising ID on a background thread and records the outcome through
 * AdIdPrefs on the main thread. doInBackground logs each caught lookup failure and returns null.
 * onPostExecute branches on that null: a result stores its ID and limit-ad-tracking flag, while
 * null stores a null ID.
 */
package app.ads;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import app.log.Logger;

public class AdIdFetchTask extends AsyncTask<Void, Void, Info> {
	private Activity activity;
	
	public AdIdFetchTask(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Info doInBackground(Void... params) {
		Logger.debug("Getting Google AID.");
		try {
			// This call blocks, which is why it runs in doInBackground rather than on the main
			// thread.
			return AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
		} catch (IOException e) {
			Logger.debug("Google AID is unavailable on this version of Google Play Services. Falling back to AndroidID.");
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.debug("Google AID is unavailable on this device. Falling back to AndroidID.");
		} catch (IllegalStateException e) {
			Logger.error("Error retrieving Google AID, have you placed the necessary metatag in AndroidManifest.xml? See error:");
			e.printStackTrace();
			Logger.debug("Falling back to AndroidID.");
		} catch (GooglePlayServicesRepairableException e) {
			Logger.debug("Google Play Services is disabled or requires an update. Falling back to AndroidID.");
		}
		// Reached only after one of the four caught failures; other unchecked exceptions are not
		// caught here.
		return null;
	}
	
	@Override
	protected void onPostExecute(Info info) {
		if (info != null) {
			Logger.debug(info.isLimitAdTrackingEnabled() ? "Google AID is available. User has enabled opt out of interest-based ads - setting LimitAdTracking to true." : "Google AID is available.");
			
			AdIdPrefs.setAdvertisingId(info.getId(), activity);
			AdIdPrefs.setLimitAdTracking(info.isLimitAdTrackingEnabled());
		} else {
			Logger.debug("Google AID is not available. Falling back to AndroidID.");
			// The limit-ad-tracking flag is left unchanged in this branch.
			AdIdPrefs.setAdvertisingId(null, activity);
		}
	}

}
