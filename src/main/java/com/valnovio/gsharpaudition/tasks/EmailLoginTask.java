/*
 * Resets a password with an emailed code on a background thread and passes the parsed reply to a
 * JsonCallback. The constructor stores the reg id, new password and code and creates the worker,
 * which runIfOnline starts. fetchData calls ApiClient on the background thread, and onPostExecute
 * parses the reply on the UI thread. No dialog is shown while the request runs.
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
 * Sends the reg id, the new password and the emailed code through ApiClient.resetPassword. The parsed reply goes to
 * listener unchanged, without any status check.
 */
public class EmailLoginTask extends NetworkTask<Void, String> {
    String newPassword;
    JsonCallback listener;
    String regId, vcode;

    public EmailLoginTask(Activity activity, String regId, String newPassword, String vcode,
                           JsonCallback listener) {
        this.activity = activity;
        task = new EmailLoginWorker();
        this.newPassword = newPassword;
        this.listener = listener;
        this.regId = regId;
        this.vcode = vcode;
    }

    private class EmailLoginWorker extends AsyncTask<Void, Void, String> {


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
                // An empty reply shows the "Login not successful." toast. Text that fails to parse
                // as JSON is only logged, and the listener is not called.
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


            String[] response = ApiClient.resetPassword(regId, newPassword, vcode, activity);
            // Only element 0 of the returned array becomes the reply handed to onPostExecute.
            return response[0];
        }
    }
}
