/*
 * Sends regId and a verification code to ApiClient.verifyAccount behind a "Please wait..." dialog
 * that can't be cancelled. A reply whose status_code is 1 calls completeVerification on the
 * activity. Other codes show an incorrect-code toast, and a null or empty reply shows a connection
 * toast.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.activities.VerifyEmailActivity;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailTask extends NetworkTask<Void, String> {
    String regId, code;


    /**
     * activity must be a VerifyEmailActivity, because a successful reply casts it to that type.
     */
    public VerifyEmailTask(Activity activity, String regId, String code) {
        super();
        this.activity = activity;
        this.task = new VerifyEmailWorker();
        this.regId = regId;
        this.code = code;
    }

    private class VerifyEmailWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With setCancelable(false) the user can't dismiss the dialog, so it closes only in
            // handleVerifyResult.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = verifyCode();
            return res;
        }

        protected String verifyCode() {
            return ApiClient.verifyAccount(regId, code, activity)[0];
        }

        @Override
        protected void onPostExecute(String result) {
            handleVerifyResult(result);
        }

        /**
         * Held by the worker so that onPreExecute and handleVerifyResult share the same dialog
         * instance.
         */
        protected ProgressDialog dialog;
        protected void handleVerifyResult(String result) {
            super.onPostExecute(result);
            // Dismissed first, so every outcome below, including a JSON error, leaves the dialog
            // closed.
            dialog.dismiss();
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONObject data;
                try {
                    data = new JSONObject(result);

                    // A reply without an integer status_code throws JSONException and is only
                    // printed, with no toast.
                    boolean success = (data.getInt("status_code")==1);
                    if (success) {
                        ((VerifyEmailActivity) activity).completeVerification();
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                "Verification code not correct!", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity,
                        "Unable to connect to server", Toast.LENGTH_LONG)
                        .show();
            }
            Log.i("Inside post execute", "Log message");
        }

    }
}
