package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the form fields through ApiClient.submitProfile while a progress dialog is shown. The
 * first element of the returned array is parsed as JSON.
 */
public class UploadTask extends NetworkTask<Void, String[]> {
    Activity activity2;
    String formTitle;
    String formDescription;
    String formGenre;
    String formTags;
    String formFileName;
    String formUserId;
    String formDate;
    String formLocation;
    String formRating;
    private ProgressDialog progressDialog;
    JsonCallback listener;
    public UploadTask(Activity activity, String formTitle, String formDescription, String formGenre, String formTags, String formFileName, String formUserId, String formDate, String formLocation, String formRating, JsonCallback listener) {
        this.activity = activity;
        this.activity2 = activity;
        this.listener=listener;
        // The dialog is built with this activity when the worker is constructed, before execute is
        // called.
        task = new UploadWorker(this.activity);
        params = null;
        this.formTitle = formTitle;
        this.formDescription = formDescription;
        this.formGenre = formGenre;
        this.formTags = formTags;
        this.formFileName = formFileName;
        this.formUserId = formUserId;
        this.formDate = formDate;
        this.formLocation = formLocation;
        this.formRating = formRating;
    }

    private class UploadWorker extends AsyncTask<Void, Void, String[]> {

        public UploadWorker(Activity activity) {
            // The dialog is created here but shown only in onPreExecute. It is kept in the outer
            // class's field.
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

            PrefsManager.getInstance(activity).getGisID();
            String[] result = ApiClient.submitProfile(formTitle, formDescription, formGenre, formTags, formFileName, formUserId, formDate, formLocation, formRating);
            Log.i("SubmitForm", "background");
            return result;
        }

        /**
         * A null array skips listener. A NullPointerException or JSONException while parsing is
         * swallowed, and listener is not called.
         */
        protected void handleResponse(String[] s) {
            try {
                super.onPostExecute(s);
                if (s!=null) {
                    JSONObject jsonObject = new JSONObject(s[0]);
                    listener.onJson(jsonObject);
                }
            } catch (NullPointerException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // This runs after both success and caught failures, so the dialog closes in every case
            // that reaches here.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
