/*
 * Fetches a page of songs between startIndex and endIndex while a "Loading" dialog is shown, then
 * maps the reply with Jackson into a SongList for the callback. The dialog is created in
 * onPreExecute and dismissed in both onCancelled and parseSongs, so it closes whether or not the
 * request finishes.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.callbacks.ItemCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.SongList;

import java.io.IOException;

/**
 * Task to fetch the song list from Web Service
 */
public class SongListTask extends NetworkTask<Void, String> {

    /**
     * Passed to ApiClient.getSongList unchanged, as strings.
     */
    String startIndex, endIndex;
    ProgressDialog progress;
    ItemCallback callback;

    public SongListTask(Activity activity, String startIndex, String endIndex, ItemCallback callback) {
        super();
        this.activity = activity;
        this.task = new SongListWorker();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.callback = callback;
    }

    private class SongListWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(activity, "", "Loading", true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
            Log.i("Inside on Cancelled", "Log message");
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = fetchSongs();
            return res;
        }

        protected String fetchSongs() {
            // Only the first element of the ApiClient result is kept as the reply text.
            return ApiClient.getSongList(startIndex, endIndex, activity)[0];
        }

        @Override
        protected void onPostExecute(String result) {
            parseSongs(result);
        }

        protected void parseSongs(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so a parse failure still closes the dialog.
            progress.dismiss();
            // Wraps the reply in an object under allSongs so that it matches SongList's field; for
            // example [{...}] becomes { "allSongs" : [{...}]}. A null reply becomes the literal
            // null.
            result = "{ \"allSongs\" : " + result + "}";
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Any Jackson error below is only printed, so the callback is not called for a
                // reply that fails to map.
                SongList allSongs = mapper.readValue(result, SongList.class);
                callback.onItem(allSongs);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("Inside post execute", "Log message");
        }
    }


}
