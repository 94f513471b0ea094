/*
 * Shows the splash layout for one second, then starts AppActivity in a new task, passing on the
 * incoming "task" bundle when one is present, and finishes itself.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solitaire.solitairefree.R;

public class ResultActivity extends Activity {
    private final String TAG = "ResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashfile);
        Bundle task = getIntent().getBundleExtra("task");
        Intent i = new Intent(this, AppActivity.class);
        // FLAG_ACTIVITY_NEW_TASK makes AppActivity start in a new task rather than this one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       if(task != null ) {
           Log.i(TAG, "task bundle page:"+task.getString("page"));
           i.putExtra("task",task);
       }
        // Handler() binds to the looper of the thread running onCreate, the main thread, so the
        // start and finish happen there after the 1000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(i);

                finish();
                // close this activity
            }
        }, 1000);
    }
    
}
