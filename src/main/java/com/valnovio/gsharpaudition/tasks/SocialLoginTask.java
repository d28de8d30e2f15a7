/*
 * Requests that a verification code be sent again, on a background thread, and passes the parsed
 * reply to a JsonCallback. The constructor stores reg id, email and purpose and creates the
 * worker, which runIfOnline starts. fetchData calls ApiClient off the UI thread, and onPostExecute
 * parses the reply on the UI thread. No dialog is shown.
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
 * Sends the reg id, email and purpose through ApiClient.resendVCode. The parsed reply goes to
 * listener unchanged, without any status check.
 */
public class SocialLoginTask extends NetworkTask<Void, String> {
    String email;
    JsonCallback listener;
    /**
     * purpose is passed unchanged to ApiClient.resendVCode together with regId and email.
     */
    String regId, purpose;

    public SocialLoginTask(Activity activity, String regId, String email, String purpose,
                           JsonCallback listener) {
        this.activity = activity;
        task = new SocialLoginWorker();
        this.email = email;
        this.listener = listener;
        this.regId = regId;
        this.purpose = purpose;
    }

    private class SocialLoginWorker extends AsyncTask<Void, Void, String> {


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
            try {
                super.onPostExecute(s);
                // An empty reply shows the "Login not successful." toast. Text that is not valid
                // JSON is only logged, and the listener is not called.
                if (!s.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(s);
                    listener.onJson(jsonObject);
                } else
                    Toast.makeText(activity, "Login not successful.", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("Inside post execute", "Log message");
        }


        @Override
        protected String doInBackground(Void... voids) {
            Log.i("Inside doInBackground", " Checking...");
            return fetchData(voids);
        }

        protected String fetchData(Void... params) {


            String[] response = ApiClient.resendVCode(regId, email, purpose, activity);
            // Only element 0 of ApiClient.resendVCode's result reaches onPostExecute.
            return response[0];
        }
    }
}
