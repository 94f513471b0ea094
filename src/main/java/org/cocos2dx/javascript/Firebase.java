/*
 * Wraps Firebase Analytics in a singleton created on first use. Until init supplies an activity,
 * both logEvent overloads drop events, because the analytics object is still null. The integer
 * overload sends its value under the key "errorCode". crash adds a full-width button to the
 * activity's content that shows an Admob interstitial when clicked.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Firebase {

    private static final String TAG = "FIREBASE_TAG";
    private static Firebase instance;
    private Activity activity;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Created on the first call, so init has to be called on the same object that later logs
     * events.
     */
    public static Firebase getInstance() {
        if (instance == null) {
            instance = new Firebase();
        }
        return instance;
    }

    public void init(Activity aty) {
        activity = aty;
        firebaseAnalytics = FirebaseAnalytics.getInstance(aty);
    }

    public void logEvent(String evtName) {
        if (firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            // Sent with an empty bundle, so the event carries no parameters.
            firebaseAnalytics.logEvent(evtName,bundle);
        }
    }

    public void logEvent(String evtName,int value) {
        if (firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", value);
            firebaseAnalytics.logEvent(evtName,bundle);
        }
    }

    /**
     * Uses the activity from init, so init must run first; the button is built and added on the UI
     * thread.
     */
    public void crash() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button crashButton = new Button(activity);
                crashButton.setText("Crash!");
                crashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Admob.getInstance().showInterstitialAd();

                    }
                });
                activity.addContentView(crashButton, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }
}
