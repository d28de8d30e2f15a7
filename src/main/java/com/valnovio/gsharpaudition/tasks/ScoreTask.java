/*
 * Uploads a recorded video for scoring and reports a successful JSON reply to the callback.
 * submitIfConnected stores the context and starts the worker only when a network is available.
 * doInBackground picks ApiClient.uploadUserVideo or syncVideo according to isCollab.
 * handleScoreResult passes the reply on only when its status is 1, and otherwise shows the reply's
 * mixed_video_path text as a toast. The context for that toast is set only in submitIfConnected,
 * so that method must be the one that starts the task.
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

public class ScoreTask extends NetworkTask<Void, String> {
    JsonCallback callback;
    boolean isCollab=false;
    String regId, videoPath, vocalId, songId;
    Context context;

    public ScoreTask(String regId, String videoPath, String vocalId, boolean isCollab, String songId, String mode, JsonCallback callback) {
        super();
        this.videoPath = videoPath;
        this.task = new ScoreWorker();
        this.regId = regId;
        this.vocalId = vocalId;
        this.songId = songId;
        this.isCollab = isCollab;
        this.callback = callback;
    }

    /**
     * Send request to web service and parse the result
     * @param context
     * @return true if the request was started
     */
    public boolean submitIfConnected(final Context context) {
        // Starts true and becomes false when there is no network or when starting the task throws.
        // One such exception is the IllegalStateException that AsyncTask.execute throws when the
        // worker has already run.
        boolean back = true;
        this.context = context;
        try {
            if (AppUtils.isNetworkAvailable(context)) {
                task.execute(params);

            } else {

                // The no-network toast appears only when AppConfig.featureEnabled is false; the
                // method returns false either way.
                if (!AppConfig.featureEnabled) {
                    Log.i("INSIDE NO CONNECTION", this.logTag);
                    Toast.makeText(context, "No network", Toast.LENGTH_SHORT)
                            .show();
                }
                back =  false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            back =  false;
        }
        return back;
    }

    private class ScoreWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = requestScore();
            return res;
        }

        /**
         * Requests to web service
         * @return JSON response
         */
        protected String requestScore() {
            String response;
            // A collab sends the song id in place of the vocal id, to a different endpoint.
            if (isCollab) {
                // indicate that a collab is present
                Log.i("isCollab", "collab present");
                response = ApiClient.uploadUserVideo(regId, videoPath, songId, activity)[0];
            } else {
                Log.i("isCollab", "collab is not present");
                response = ApiClient.syncVideo(regId, videoPath, vocalId, activity)[0];
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            handleScoreResult(result);
        }


        /**
         * Parse response from web service
         * @param result JSON Response
         */
        protected void handleScoreResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);

                    // A reply without an integer status field throws JSONException and is only
                    // logged, with no callback and no toast.
                    boolean success = (jObj.getInt("status")==1);
                    if (success) {
                        callback.onJson(jObj);
                    } else {
                        // On a status other than 1, the text under mixed_video_path is shown as
                        // the message. A reply without that key also ends in the catch below.
                        Toast.makeText(context, jObj.getString("mixed_video_path"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply is only logged; the callback is not called.
                Log.e("Score Engine", "Score is null");

            }
        }

    }
}
