/*
 * Submits a video and profile form on a background thread while an upload dialog is shown, then
 * passes the parsed reply to a JsonCallback. The constructor stores every field and builds the
 * worker, whose constructor creates the dialog from the activity. runIfOnline starts it, fetchData
 * calls ApiClient.submitForm off the UI thread and returns the whole array, and handleResponse
 * parses element 0 on the UI thread before closing the dialog.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the form fields through ApiClient.submitForm while a progress dialog is shown. The
 * first element of the returned array is parsed as JSON.
 */
public class UploadTask extends NetworkTask<Void, String[]> {
    String regId;
    String videoPath;
    String name;
    String gender;
    String email;
    String dateOfBirth;
    String mobileNumber;
    String state;
    String city;
    /**
     * Owned by the outer task but created in the UploadWorker constructor, so it already exists
     * when onPreExecute shows it.
     */
    private ProgressDialog progressDialog;
    JsonCallback listener;
    public UploadTask(Activity activity, String regId, String videoPath, String name, String gender, String email, String dateOfBirth, String mobileNumber, String state, String city, JsonCallback listener) {
        this.activity = activity;
        this.listener=listener;
        task = new UploadWorker(this.activity);
        // execute therefore gets a null varargs array. fetchData ignores it and reads only the
        // fields.
        params = null;
        this.regId = regId;
        this.videoPath = videoPath;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.dateOfBirth = dateOfBirth;
        this.mobileNumber = mobileNumber;
        this.state = state;
        this.city = city;
    }

    private class UploadWorker extends AsyncTask<Void, Void, String[]> {

        public UploadWorker(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            Log.i("SubmitForm", "pre execute");
            progressDialog.setMessage("Uploading ......");
            progressDialog.show();

        }

        @Override
        protected String[] doInBackground(Void... strings) {
            return fetchData(strings);
        }

        @Override
        protected void onPostExecute(String[] s) {
            handleResponse(s);
        }

        protected String[] fetchData(Void... params) {

            // Unlike the other tasks, the whole array is returned, and submitForm is not given the
            // activity.
            String[] result = ApiClient.submitForm(regId, videoPath, name, gender, email, dateOfBirth, mobileNumber, state, city);
            Log.i("SubmitForm", "background");
            return result;
        }

        protected void handleResponse(String[] s) {
            try {
                super.onPostExecute(s);
                // A null array skips the listener. An element 0 that is not valid JSON throws
                // JSONException, which is only logged, so the listener is not called.
                if (s!=null) {
                    JSONObject jsonObject = new JSONObject(s[0]);
                    listener.onJson(jsonObject);
                }
            } catch (NullPointerException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Runs after the try, so the dialog closes whether or not parsing succeeded; the
            // isShowing check skips the dismiss when it is already closed.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
