/*
 * Downloads the lyrics text for a song and hands the raw string to a StringCallback, without
 * parsing JSON. The constructor stores songId and listener and creates the worker. Once
 * runIfOnline starts it, onPreExecute shows a dialog, fetchData calls ApiClient.fetchNotes off the
 * UI thread, and onPostExecute delegates to handleResponse, which dismisses the dialog and reports
 * the result.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.callbacks.StringCallback;
import com.valnovio.gsharpaudition.network.ApiClient;

public class LyricsTask extends NetworkTask<Void, String> {
    String songId;
    StringCallback listener;
    /**
     * Held on the outer task and null until onPreExecute creates it. It is dismissed in
     * handleResponse or in onCancelled.
     */
    ProgressDialog progressDialog;

    public LyricsTask(Activity activity, String songId, StringCallback listener) {
        this.activity = activity;
        task = new LyricsWorker();
        this.songId = songId;
        this.listener = listener;
    }

    private class LyricsWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument true makes the dialog an indeterminate spinner with an empty
            // title.
            progressDialog = ProgressDialog.show(activity, "", "Downloading Lyrics and other related info...", true);

        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchData(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String fetchData(Void... params) {
            Log.i("Inside doInBackground", " Checking...");
            String[] response = ApiClient.fetchNotes(songId,activity);
            return response[0];
        }

        protected void handleResponse(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Any non-empty text reaches onString unchecked, even an error body. A null or empty
            // reply shows the "Lyrics not found." toast instead.
            if (s != null && !s.equalsIgnoreCase("")) {
                listener.onString(s);
            } else {
                Toast.makeText(activity, "Lyrics not found.", Toast.LENGTH_LONG).show();
            }
            Log.i("Inside post execute", "Log message");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so handleResponse
            // never runs and the dialog must be closed here.
            progressDialog.dismiss();

        }
    }
}
