/*
 * Logs a user in by email and password on a background thread and hands the parsed server reply to
 * a JsonCallback on the UI thread. The constructor stores the inputs and puts a ConnectWorker in
 * the inherited task field. Calling runIfOnline starts the worker: onPreExecute shows a dialog,
 * doInBackground calls fetchData off the UI thread, and onPostExecute dismisses the dialog before
 * handling the reply.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends email and password through ApiClient.login under a "Please wait..." dialog. The
 * whole parsed object goes to listener, without any status check.
 */
public class ConnectTask extends NetworkTask<Void, String> {
    /**
     * Set once in the constructor and read later by fetchData on the background thread.
     */
    String email, password;
    JsonCallback listener;

    public ConnectTask(Activity activity, String email, String password, JsonCallback listener) {
        this.activity = activity;
        task = new ConnectWorker();
        this.email = email;
        this.password = password;
        this.listener = listener;
    }

    private class ConnectWorker extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the hosting activity, so activity must be set before the task starts;
            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null or empty reply counts as no connection and only shows a toast. A non-empty
            // reply that is not valid JSON is only logged by the catch, and the listener is not
            // called.
            if (s != null && !s.equalsIgnoreCase("")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    listener.onJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity, "Unable to connect to server", Toast.LENGTH_LONG).show();
            }

            Log.i("Inside post execute", "Log message");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.i("Inside doInBackground", " Checking...");
            return fetchData(voids);
        }

        protected String fetchData(Void... params) {

            String[] response = ApiClient.login(email, password, activity);
            // Only element 0 of the array from ApiClient.login is used as the reply text.
            return response[0];
        }
    }
}
