/*
 * Ensures the mixed vocal for a song, vocal and registration id is stored as a WAV in the app's
 * internal files folder. The ids come from the intent's extras, and the constructor also writes
 * mode "amateur" back into that same intent. onPreExecute cancels the worker when the file already
 * exists, so onCancelled calls the callback with null. Otherwise doInBackground fetches Base64
 * text through ApiClient.getMixing, saveVocal writes it, and the callback receives an empty
 * JSONObject. hasVocalFile and saveVocal both build the name as regId_songId_vocalId.wav, so a
 * change to one must be made in the other.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class VocalDownloadTask extends NetworkTask<Void, String> {
    Intent intent;
    JsonCallback callback;
    String songId, regId, vocalId, mode;

    public VocalDownloadTask(Activity activity, Intent intent, JsonCallback callback) {
        super();
        this.activity = activity;
        this.task = new VocalDownloadWorker();
        this.intent = intent;
        this.callback = callback;
        // intent.getExtras() must be non-null. A missing key leaves the id null, which then
        // appears as "null" in the file name.
        songId = intent.getExtras().getString("song_id");
        regId = intent.getExtras().getString("reg_id");
        vocalId = intent.getExtras().getString("vocal_id");
        mode = "amateur";
        // Modifies the caller's Intent object in place.
        intent.putExtra("mode", mode);
    }

    private class VocalDownloadWorker extends AsyncTask<Void, Void, String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // cancel(true) before doInBackground skips both the download and onPostExecute; only
            // onCancelled runs.
            if (hasVocalFile())
                cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // null marks a file that was already present, while onResult passes an empty
            // JSONObject after a fresh download.
            callback.onJson(null);
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = fetchVocal();
            return res;
        }

        protected String fetchVocal() {
            // The argument order is songId, vocalId, regId, and only the first returned element is
            // used.
            return ApiClient.getMixing(songId, vocalId, regId, activity)[0];
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            // An empty but non-null reply decodes to zero bytes, so an empty file is written and
            // the callback still runs.
            if (result != null && saveVocal(result)) {
                callback.onJson(new JSONObject());
            } else {
                // A null response, or one that can't be written, closes the activity without
                // calling the callback.
                activity.finish();
            }
        }

    }

    public boolean hasVocalFile() {
        String baseDir = activity.getFilesDir().getAbsolutePath();
        // For example, regId "7", songId "12" and vocalId "3" give
        // filesDir/appFolder/recordingsFolder/7_12_3.wav.
        File fileDir = new File(baseDir, AppConfig.appFolder + "/" + AppConfig.recordingsFolder + "/" + regId + "_" + songId + "_" + vocalId + ".wav");
        return fileDir.exists();
    }

    /**
     * Returns false when the file can't be created or written; a partly written file is deleted.
     */
    public boolean saveVocal(String baseEncoded) {


        try {
            String baseDir = activity.getFilesDir().getAbsolutePath();
            File fileDir = new File(baseDir, AppConfig.appFolder + "/" + AppConfig.recordingsFolder);

            if (!fileDir.exists()) {
                // Creates the nested app and recordings folders inside internal storage before the
                // file is opened.
                fileDir.mkdirs();
            }
            File vocalFile = new File(fileDir, regId + "_" + songId + "_" + vocalId + ".wav");
            // Creates or truncates the file before decoding; a FileNotFoundException returns
            // false.
            FileOutputStream out = new FileOutputStream(vocalFile);


            byte[] wavBytes = Base64.decode(baseEncoded, Base64.DEFAULT);

            try {
                out.write(wavBytes);
                System.out.println("Data written");

            } catch (IOException e) {
                e.printStackTrace();
                vocalFile.delete();
                return false;
            } finally {
                try {
                    out.close();
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
