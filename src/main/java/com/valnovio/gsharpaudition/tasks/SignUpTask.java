/*
 * Registers a new account on a background thread and, on success, moves the hosting activity to
 * its next screen. The constructor stores the form fields and creates the worker, which
 * runIfOnline starts. onPreExecute shows a non-cancelable dialog, fetchData calls
 * ApiClient.register off the UI thread, and onPostExecute dismisses the dialog before reading the
 * reply. The outcome is handled here directly rather than passed to a listener.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.activities.LoginActivity;
import com.valnovio.gsharpaudition.activities.SignUpActivity;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user through ApiClient.register. On status 1 it reads data.reg_id and
 * navigates through the hosting activity, and otherwise it shows the "data" string as a toast.
 */
public class SignUpTask extends NetworkTask<Void, String> {
    /**
     * loginType must not be null, since onPostExecute calls equals on it. The value "email" leads
     * to email verification, and any other value leads to the social-login home screen.
     */
    String name, email, password, referCode, loginType;

    public SignUpTask(Activity activity, String name, String email, String password, String referCode, String loginType) {
        this.activity = activity;
        task = new SignUpWorker();
        this.name = name;
        this.email = email;
        this.password = password;
        this.referCode = referCode;
        this.loginType = loginType;
    }

    private class SignUpWorker extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created from the hosting activity and dismissed at the start of onPostExecute,
            // before the reply is examined.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            boolean success = false;
            JSONObject jsonObject, data;
            String status;
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null or empty reply shows the connection toast and skips parsing.
            if (s != null && !s.equalsIgnoreCase("")) {
                try {
                    jsonObject = new JSONObject(s);

                    if (jsonObject.getInt("status") == 1)
                        success = true;

                    if (success) {
                        data = jsonObject.getJSONObject("data");
                        String regId = data.getString("reg_id");
                        // The activity given to the constructor must match loginType: a
                        // SignUpActivity for "email" and a LoginActivity for any other value,
                        // because each cast is unchecked.
                        if (loginType.equals("email"))
                            ((SignUpActivity) activity).openVerifyEmail(email, regId);
                        else
                            ((LoginActivity) activity).openHomeScreenAfterSocialLogin(email, regId, loginType);
                    } else {
                        // On any status other than 1, data is read as a message string and shown
                        // as the toast text. For example, {"status":0,"data":"..."} shows the
                        // quoted message. The toast uses the application context.
                        status = jsonObject.getString("data");
                        Log.i("SIGNUP", status);
                        Toast.makeText(activity.getApplicationContext(), status, Toast.LENGTH_LONG).show();
                    }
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

            String[] response = ApiClient.register(name, email, password, referCode, loginType, activity);
            // Only element 0 of ApiClient.register's result is used as the reply.
            return response[0];
        }
    }
}
