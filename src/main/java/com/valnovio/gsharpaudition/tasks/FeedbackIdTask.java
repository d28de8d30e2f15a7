/*
 * Runs a paged song search by title on a background thread and hands the reply's data object to a
 * JsonCallback. The constructor stores regId, title and fromIndex and creates the worker, which
 * runIfOnline starts. fetchData calls ApiClient off the UI thread, and onPostExecute parses the
 * reply on the UI thread. No dialog or toast is shown, so every failure is silent to the user.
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
 * Searches songs by title through ApiClient.getSongByTitle with regId, title and fromIndex. listener
 * gets "data" only when "status" is 1.
 */
public class FeedbackIdTask extends NetworkTask<Void, String> {
    String regId, title;
    /**
     * Passed unchanged to ApiClient.getSongByTitle as the start of the page. Loading another page
     * needs a new FeedbackIdTask, because an AsyncTask can be executed only once.
     */
    int fromIndex;
    JsonCallback listener;

    public FeedbackIdTask(Activity activity, String regId, String title, int fromIndex, JsonCallback listener) {
        this.activity = activity;
        this.regId = regId;
        this.title = title;
        this.fromIndex = fromIndex;
        this.listener = listener;
        task = new FeedbackIdWorker();
    }

    private class FeedbackIdWorker extends AsyncTask<Void, Void, String> {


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
            // A null reply does nothing. For {"status":0} success stays false and nothing is
            // reported. A reply missing status, or missing a data object on status 1, throws
            // JSONException, which is only logged, so the listener only ever receives the inner
            // data object.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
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

        protected String fetchData(Void... params) {


            // Only element 0 of the ApiClient result is passed on as the reply text.
            String[] response = ApiClient.getSongByTitle(regId, title, fromIndex, activity);
            return response[0];
        }
    }
}
