/*
 * Holds the state every task in this package shares: the AsyncTask worker that a subclass builds,
 * the hosting activity and the execute params. Callers start a task through runIfOnline.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;

public class NetworkTask<P, T> {
    AsyncTask<P, Void, T> task;
    Activity activity;
    String logTag = "";

    /**
     * No task shown sets this to anything but null, so execute receives a null varargs array.
     */
    P[] params = null;

    /**
     * Starts the task when the network is available; returns whether it was started.
     */
    public boolean runIfOnline() {
        try {
            if (AppUtils.isNetworkAvailable(activity)) {
                // An AsyncTask may be executed only once. A second call throws, and the catch
                // below turns that into a false return.
                task.execute(params);
                return true;
            } else {
                if (!AppConfig.featureEnabled) {
                    Log.i("INSIDE NO CONNECTION", logTag);
                    Toast.makeText(activity, "No network", Toast.LENGTH_SHORT)
                            .show();
                }
                return false;
            }

        } catch (Exception e) {

        }
        return false;
    }

}
