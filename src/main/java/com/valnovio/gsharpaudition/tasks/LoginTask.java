/*
 * Changes a user's password on a background thread and passes the parsed reply to a JsonCallback.
 * The constructor stores the reg id and both passwords and creates the worker, which runIfOnline
 * starts. fetchData calls ApiClient off the UI thread, and onPostExecute parses on the UI thread.
 * No progress dialog is shown.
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
 * Sends the reg id and the old and new password through ApiClient.changePassword. The parsed reply goes to
 * listener unchanged, without any status check.
 */
public class LoginTask extends NetworkTask<Void, String> {
    String oldPassword;
    JsonCallback listener;
    String regId, newPassword;

    public LoginTask(Activity activity, String regId, String oldPassword, String newPassword,
                     JsonCallback listener) {
        this.activity = activity;
        task = new LoginWorker();
        this.oldPassword = oldPassword;
        this.listener = listener;
        this.regId = regId;
        this.newPassword = newPassword;
    }

    private class LoginWorker extends AsyncTask<Void, Void, String> {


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
                // An empty reply shows the "Login not successful." toast instead of calling the
                // listener. A non-JSON reply is only logged, so the listener is not called either.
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


            String[] response = ApiClient.changePassword(regId, oldPassword, newPassword, activity);
            // Only element 0 of ApiClient.changePassword's result is returned to onPostExecute.
            return response[0];
        }
    }
}
