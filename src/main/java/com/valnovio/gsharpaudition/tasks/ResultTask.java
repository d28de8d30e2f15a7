/*
 * Loads leaderboard data on a background thread and passes the reply's data object to a
 * JsonCallback. The constructor stores regId, by and listener and creates the worker, which
 * runIfOnline starts. fetchData calls ApiClient off the UI thread, and onPostExecute parses the
 * reply on the UI thread. No dialog or toast is shown.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the leaderboard through ApiClient.getLeaderBoard using regId and by. listener receives only the
 * "data" object, and only when "status" is 1.
 */
public class ResultTask extends NetworkTask<Void, String> {
    String regId, by;
    JsonCallback listener;

    public ResultTask(Activity activity, String regId, String by, JsonCallback listener) {
        this.activity = activity;
        task = new ResultWorker();
        this.listener = listener;
        this.regId = regId;
        this.by = by;
    }

    private class ResultWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(String s) {
            boolean success = false;
            super.onPostExecute(s);
            // Both null and empty replies are skipped here. For {"status":1,"data":{...}} the
            // inner object goes to listener and true is logged. Any other status logs false and
            // reports nothing.
            if (s != null && !s.equalsIgnoreCase("")) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("status") == 1) {
                        success = true;
                    }
                    if (success) {
                        jsonObject = jsonObject.getJSONObject("data");
                        listener.onJson(jsonObject);
                    }
                    Log.i("Inside post execute", success + "");
                } catch (JSONException e) {
                    // Invalid JSON, a missing status, or a missing data object on status 1 land
                    // here and are only logged, so the success log line above is skipped.
                    e.printStackTrace();
                }
            }

            Log.i("Inside post execute", "Log message");
        }


        @Override
        protected String doInBackground(Void... voids) {
            Log.i("Inside doInBackground", " Checking...");
            return fetchData(voids);
        }

        protected String fetchData(Void... params) {


            String[] response = ApiClient.getLeaderBoard(regId, by, activity);
            // Only element 0 of ApiClient.getLeaderBoard's result is returned.
            return response[0];
        }
    }
}
