/*
 * Loads song metadata for regId on a background thread and passes the reply's data object to a
 * JsonCallback. The constructor stores regId and listener and creates the worker, which
 * runIfOnline starts. fetchData calls ApiClient off the UI thread, and onPostExecute parses the
 * reply on the UI thread without showing any dialog or toast.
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
 * Fetches the featured songs for regId through ApiClient.getSongsMetaData. listener gets only the "data"
 * object, and only when "status" is 1.
 */
public class ProfileTask extends NetworkTask<Void, String> {
    String regId;
    JsonCallback listener;

    public ProfileTask(Activity activity, String regId, JsonCallback listener) {
        this.activity = activity;
        this.regId = regId;
        this.listener = listener;
        task = new ProfileWorker();
    }

    private class ProfileWorker extends AsyncTask<Void, Void, String> {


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
            // A null reply is ignored. When status is not 1 nothing is reported. A missing status,
            // or a missing data object on status 1, throws JSONException, which is only logged.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("status") == 1) success = true;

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


            String[] response = ApiClient.getSongsMetaData(regId, activity);
            // Only element 0 of the ApiClient result is handed to onPostExecute.
            return response[0];
        }
    }
}
