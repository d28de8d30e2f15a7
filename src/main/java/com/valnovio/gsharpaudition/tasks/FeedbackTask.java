/*
 * Loads one page of songs for a genre on a background thread and hands the reply's data object to
 * a JsonCallback. The constructor stores regId, genre and fromIndex and creates the worker, which
 * runIfOnline starts. fetchData calls ApiClient off the UI thread, and onPostExecute parses the
 * reply on the UI thread. Nothing is shown to the user on failure.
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
 * Fetches the songs of a genre through ApiClient.getSongByGenre with regId, genre and fromIndex.
 * listener gets "data" only when "status" is 1.
 */
public class FeedbackTask extends NetworkTask<Void, String> {
    String regId, genre;
    /**
     * Sent to ApiClient.getSongByGenre as the start of the page. Each further page needs a fresh
     * FeedbackTask, since its AsyncTask can run only once.
     */
    int fromIndex;
    JsonCallback listener;

    public FeedbackTask(Activity activity, String regId, String genre, int fromIndex, JsonCallback listener) {
        this.activity = activity;
        this.regId = regId;
        this.genre = genre;
        this.fromIndex = fromIndex;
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
            // A null reply is ignored. Any status other than 1 reports nothing. A missing status,
            // or a missing data object on status 1, throws JSONException, which is only logged, so
            // onJson receives only the nested data object.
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


            // Only element 0 of the ApiClient result is used as the reply.
            String[] response = ApiClient.getSongByGenre(regId, genre, fromIndex, activity);
            return response[0];
        }
    }
}
