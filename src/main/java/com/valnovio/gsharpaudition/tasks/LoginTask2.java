/*
 * Sends email to ApiClient.requestResetPassword on a worker thread. Back on the UI thread, a
 * non-empty reply is parsed as JSON and handed to the callback, while an empty reply shows a
 * "Login not successful." toast instead.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to call and parse login api call
 */
public class LoginTask2 extends NetworkTask<Void, String> {
    /**
     * Receives only a parsed reply. It is not called on an empty reply, a JSON error or
     * cancellation.
     */
    JsonCallback callback;
    String email;

    /**
     * email is handed to ApiClient.requestResetPassword unchanged.
     */
    public LoginTask2(Activity activity, String email, JsonCallback callback) {
        super();
        this.activity = activity;
        this.task = new LoginWorker();
        this.email = email;
        this.callback = callback;
    }

    private class LoginWorker extends AsyncTask<Void, Void, String> {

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
            String res = requestLogin();
            return res;
        }

        /**
         * Call login web service to authenticate user.
         *
         * @return JSON response from server.
         */
        protected String requestLogin() {
            // Keeps only the first element of the array ApiClient returns, as the raw reply text.
            return ApiClient.requestResetPassword(email, activity)[0];
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResult(result);
        }

        protected void handleLoginResult(String result) {
            super.onPostExecute(result);
            // Expects a non-null result, since equalsIgnoreCase is called on it. An empty string
            // counts as a failed request.
            if (!result.equalsIgnoreCase("")) {
                JSONObject data;
                try {
                    data = new JSONObject(result);

                    callback.onJson(data);
                } catch (JSONException e) {
                    // A reply that is not a JSON object is only logged, so the caller gets neither
                    // a callback nor a toast.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity,
                        "Login not successful.", Toast.LENGTH_LONG)
                        .show();
            }
            Log.i("Inside post execute", "Log message");
        }

    }
}
