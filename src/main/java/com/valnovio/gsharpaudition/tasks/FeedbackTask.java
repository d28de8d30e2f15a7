package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches feedback through ApiClient.fetchWithIndexBeta with userId, token and the int type.
 * listener gets "data" only when "status" is 1.
 */
public class FeedbackTask extends NetworkTask<Void, String> {
    String userId, token;
    int type;
    JsonCallback listener;

    public FeedbackTask(Activity activity, String userId, String token, int type, JsonCallback listener) {
        this.activity = activity;
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.listener = listener;
        task = new FeedbackWorker();
    }

    private class FeedbackWorker extends AsyncTask<Void, Void, String> {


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
            JSONObject jsonObject;
            super.onPostExecute(s);
            Log.i("Inside post execute", "Log message");
            boolean success = false;
            // Only a null reply skips parsing. An empty string reaches the JSONObject constructor,
            // which throws a JSONException that is printed, and listener is not called.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    // With any other status, or a missing or non-object field, listener is not
                    // called.
                    if (jsonObject.getInt("status") == 1) {
                        success = true;
                    }
                    if (success) {
                        jsonObject = jsonObject.getJSONObject("data");
                        listener.onJson(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }


        @Override
        protected String doInBackground(Void... voids) {
            Log.i("Inside doInBackground", " Checking...");
            return fetchData(voids);
        }

        protected String fetchData(Void... p1) {


            String[] response = ApiClient.fetchWithIndexBeta(userId, token, type, activity);
            return response[0];
        }
    }
}
