package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Google Mobile Ads SDK stand-in: what its ads share. There is no ad server here: a
 * load answers on the main looper, with a failure when there is no active network and a new ad
 * otherwise. Nobody sits in front of a shown ad, so it is dismissed at once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static <AdT> void load(Context context, AdT ad, AdLoadCallback<AdT> callback) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(2, "No active network"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad and posts its dismissal; what happens while it is up runs before that. */
    protected void present(Runnable whileShown) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        whileShown.run();
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
}
