/*
 * Reads the WAV at the path held by recordingItem and sends its bytes through
 * ApiClient.uploadVocals. Once the request finishes, the callback receives either the parsed reply
 * or an empty JSONObject. setRecordingItem must be called before the task runs, because
 * uploadVocal dereferences recordingItem on the worker thread.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the recorded vocal file for songId and regId with its duration and the given mode.
 */
public class VocalUploadTask extends NetworkTask<Void, String> {
    JsonCallback callback;
    /**
     * duration is kept as a string and passed unchanged to the upload call.
     */
    String songId, regId, duration, mode;
    Recording recordingItem;

    /**
     * Required before execution, because the worker reads getVocalPath from it in the background.
     */
    public void setRecordingItem(Recording recordingItem) {
        this.recordingItem = recordingItem;
    }


    public VocalUploadTask(Activity activity, String songId, String regId, String duration, String mode, JsonCallback callback) {
        super();
        this.activity = activity;
        this.task = new VocalUploadWorker();
        this.songId = songId;
        this.regId = regId;
        this.callback = callback;
        this.duration = duration;
        this.mode = mode;
    }

    private class VocalUploadWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("Inside on Cancelled", "Log message");
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = uploadVocal();
            return res;
        }

        /**
         * Reads the recorded vocal file and uploads it.
         *
         * @return response from server
         */
        protected String uploadVocal() {
            String response;
            String vocalPath = recordingItem.getVocalPath();

            // Loads the whole file into memory. readFileBytes returns null when the file is
            // missing or unreadable, and that null is passed on to uploadVocals.
            byte[] body = readFileBytes(vocalPath);

            // Only the first element of the ApiClient result is used as the reply.
            response = ApiClient.uploadVocals(songId, regId, duration, mode, body, activity)[0];
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);
        }

        protected void handleUploadResult(String result) {
            super.onPostExecute(result);
            Log.i("Inside post execute", "Log message");
            // A null response, or one that does not parse as JSON, reaches the callback as an empty
            // object, which holds no score.
            if (result != null) {
                Log.i("Inside post execute", "result comes");

                JSONObject jObj = null;
                Log.i("Inside post execute", result);
                try {
                    jObj = new JSONObject(result);

                    callback.onJson(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onJson(new JSONObject());
                }
            } else {
                Log.e("Score Engine", "Score is null");
                callback.onJson(new JSONObject());

            }
        }

    }



    /**
     * Copies the file into a ByteArrayOutputStream in 1024-byte chunks until read returns -1; a
     * 2500-byte file takes reads of 1024, 1024 and 452 bytes. Returns null if the file can't be
     * opened or a read fails.
     */
    public byte[] readFileBytes(String vocalPath) {
        InputStream is = null;
        try {
            is = new FileInputStream(vocalPath);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bytesRead = 0;
            byte[] buffer = new byte[1024];

            while((bytesRead = is.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, bytesRead);
            }



            byte[] body = byteBuffer.toByteArray();

            try {
                System.out.println("Data written");
                // Close errors are only printed; the bytes already read are still returned.
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return body;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
