/*
 * Loads an interstitial ad, a rewarded ad or both, depending on whether "inter" and "reward" are
 * among the strings passed to execute, and returns how many loads it started, 0 to 2, which
 * onPostExecute logs.
 */
package org.cocos2dx.javascript;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

class LoadAdTask extends AsyncTask<String,Integer,Long> {

    @Override
    protected Long doInBackground(String... strings) {
        List<String> list = Arrays.asList(strings);
        long count = 0L;
        // Each type is loaded at most once: ("inter", "inter", "x") starts one load and returns 1,
        // and other strings are ignored.
        if (list.contains("inter")){
            Admob.getInstance().loadInterstitialAd();
            count++;
        }
        if(list.contains("reward")){
            Admob.getInstance().loadRewardedAd();
            count++;
        }
        return count;
    }

    @Override
    protected void onPostExecute(Long result){
        Log.i("LoadADTask","onpostexecute:"+result);
    }
}
