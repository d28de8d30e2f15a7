/*
 * Asks the server for the processing state of one video job and reports to a JsonCallback, passing
 * null when there is no usable reply. The constructor takes no Activity, so callers start the task
 * with startIfOnline and a Context instead of the inherited runIfOnline. fetchData picks the
 * ApiClient call from collab on the background thread, and handleResponse parses the reply on the
 * UI thread.
 */
package com.valnovio.gsharpaudition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a video's status. When collab is true it calls ApiClient.getVideoStatus, otherwise
 * ApiClient.isServerProcessingDone. The constructor takes no Activity.
 */
public class VideoStatusTask extends NetworkTask<Void, String> {
    String regId, jobId;
    JsonCallback listener;
    boolean collab;
    public VideoStatusTask(String regId, String jobId, boolean collab, JsonCallback listener) {
        task = new VideoStatusWorker();
        this.regId = regId;
        this.collab = collab;
        this.jobId = jobId;
        this.listener = listener;
    }

    /**
     * Does the same as runIfOnline but takes the Context explicitly, since activity is never set
     * here and runIfOnline would pass null to the network check. It returns true only when execute
     * was called. Any exception, including one from executing the same task twice, is logged and
     * returns false.
     */
    public boolean startIfOnline(Context context) {

        try {
            if (AppUtils.isNetworkAvailable(context)) {
                // params is never set for this task, so execute receives null.
                task.execute(params);
                return true;
            } else {
                if (!AppConfig.featureEnabled) {
                    Log.i("INSIDE NO CONNECTION", logTag);
                    Toast.makeText(context, "No network", Toast.LENGTH_SHORT)
                            .show();
                }
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private class VideoStatusWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String fetchData(Void... params) {
            String[] response;
            if (collab) {
                Log.i("Inside doInBackground", " Checking... into check collab video status");
                response = ApiClient.getVideoStatus(regId, jobId);
            } else {
                Log.i("Inside doInBackground", " Checking... into check solo video status");
                response = ApiClient.isServerProcessingDone(regId, jobId);
            }
            // Both ApiClient calls return an array whose element 0 is used as the reply text.
            return response[0];
        }

        protected void handleResponse(String s) {
            super.onPostExecute(s);
            // Null, empty and unparseable replies all reach the listener as null, so callers must
            // handle a null JSONObject. For example, a reply of "" results in onJson(null).
            if (s != null && !s.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    listener.onJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onJson(null);
                }


            } else {
                listener.onJson(null);

            }
            Log.i("Inside post execute", "Log message");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling skips handleResponse, so the listener is not called at all in that case.
            Log.i("Inside on Cancelled", "Log message");

        }
    }
}
