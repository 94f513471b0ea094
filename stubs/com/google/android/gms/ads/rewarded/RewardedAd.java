package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Stand-in for the Google Mobile Ads SDK's rewarded ad: the reward is earned while it is up. */
public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
