/*
 * Runs the SDK wrappers' init calls in a fixed order on a background thread, all with the first
 * activity passed to execute, except AppsFlyer, which gets the Application. It returns a fixed
 * 102L, which onPostExecute only logs.
 */
package org.cocos2dx.javascript;

import android.os.AsyncTask;
import android.util.Log;

class InitSdkTask extends AsyncTask<AppActivity,Integer,Long> {

    @Override
    protected Long doInBackground(AppActivity... activities) {
        // activities[0] must exist: execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        SDKWrapper.getInstance().init(activities[0]);
        // App.getInstance() is set in App.onCreate, which must have run before this task.
        App.getInstance().init(activities[0]);
        Admob.getInstance().init(activities[0]);
        Firebase.getInstance().init(activities[0]);
        GameAnalyticsUnit.getInstance().init(activities[0]);
        AppsFlyer.getInstance().init(App.getInstance());
        return 102L;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("initSDKTask", values[0]+"");
    }


    protected void onPostExecute(Long result){
        Log.i("initSDKTask","result:"+result);
    }
}
