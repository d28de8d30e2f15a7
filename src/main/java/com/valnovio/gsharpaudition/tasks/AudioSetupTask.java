/*
 * Makes sure a backing WAV for songId and type is on disk before recording starts. onPreExecute
 * looks for an existing file. If the sample rate in its header matches AppConfig.sampleRate, the
 * worker cancels itself and onCancelled reports straight to the callback. Otherwise the file is
 * deleted, doInBackground fetches Base64 text through ApiClient.getKaraoke, and onResult decodes
 * and writes it with saveWav. The dialog is created and dismissed under the same showProgress
 * flag, so the flag must not change once the task has started.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Prepares the backing WAV for songId and type, downloading it only when no local copy with the
 * expected sample rate exists.
 */
public class AudioSetupTask extends NetworkTask<Void, String> {
    /**
     * Created in onPreExecute only when showProgress is true, so it stays null otherwise.
     */
    ProgressDialog progress;
    String songId, type;
    JsonCallback callback;
    /**
     * Defaults to true, so a dialog is shown unless setShowProgress(false) is called before the
     * task runs.
     */
    boolean showProgress = true;

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public AudioSetupTask(Activity activity, String songId, String type, JsonCallback callback) {
        super();
        this.activity = activity;
        // The inner worker reads songId, type, callback and showProgress from this instance, so
        // all of them must be set before it runs.
        this.task = new AudioSetupWorker();
        this.callback = callback;
        this.songId = songId;
        this.type = type;
    }

    private class AudioSetupWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showProgress)
            progress = ProgressDialog.show(activity, "", "Setting Up the Studio",
                    true);
            // Runs on the UI thread before doInBackground, so the header read and the delete
            // happen there.
            if (hasRecording(type)) {
                // check for sample rate
                int sampleRate = getSampleRate();
                Log.i("WAVFILE_SAMPLERATE", String.valueOf(sampleRate));
                // A mismatched rate deletes the file so doInBackground downloads a new one. A
                // match cancels the worker, which skips the download and goes to onCancelled
                // instead of onPostExecute.
                if (sampleRate != AppConfig.sampleRate) {
                    /**
                     *  If file is present and with desired sample rate
                     *  then we require no server connection for the file.
                     */
                    Log.i("WAVFILE_SAMPLERATE", "deleting" + type);
                    File f = new File(AppConfig.wavRecordingPath(songId, type));
                    f.delete();
                } else cancel(true);

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(showProgress)
            progress.dismiss();
            // The callback gets null here, just as after a successful download, so callers see the
            // same signal whether or not a fetch happened.
            callback.onJson(null);
        }


        @Override
        protected String doInBackground(Void... v) {

            Log.i("Inside doInBackground", " Checking...");
            String res = fetchFromServer();
            return res;
        }

        protected String fetchFromServer() {
            // Only the first element of the ApiClient result array is used; onResult passes it to
            // saveWav as Base64 text.
            return ApiClient.getKaraoke(songId, type, activity)[0];
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);

            // TODO: here we are assuming that we get the wav file always with the desired sample rate
            if (result != null && saveWav(result, type)) {
                callback.onJson(null);
                if(showProgress)
                progress.dismiss();
            } else {
                // A null response, or one that can't be written, ends the screen without calling
                // the callback.
                if(showProgress)
                progress.dismiss();
                activity.finish();
            }

        }

    }


    /**
     * Checks the external-storage karaoke folder for songId_type.wav. The parameter shadows the
     * field, so it can name a different type; for example songId "42" and type "music" give
     * appFolder/karaokeFolder/42_music.wav.
     */
    public boolean hasRecording(String type) {
        String baseDir = Environment.getExternalStorageDirectory().getPath();
        File fileDir = new File(baseDir, AppConfig.appFolder + "/" + AppConfig.karaokeFolder + "/" + songId + "_" + type + ".wav");
        return fileDir.exists();
    }

    /**
     * Get sample rate of wav file
     *
     * @return sampleRate in Integer
     */
    public int getSampleRate() {
        // Reads the fixed 44-byte WAV header and returns -1 when the file can't be opened or read.
        String fileName = AppConfig.wavRecordingPath(songId, type);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            byte[] header = new byte[44];

            inputStream.read(header);
            inputStream.close();
            // get the sample rate from header of wav file
            byte[] sampleRate = {header[27], header[26], header[25], header[24]};
            int value = ByteBuffer.wrap(sampleRate).getInt();
            // The same value assembled by hand from the reversed bytes. It only appears in the log
            // line; the method returns value.
            int sampleRateInt = sampleRate[0] << 24 |
                    (sampleRate[1] & 0xFF) << 16 |
                    (sampleRate[2] & 0xFF) << 8 |
                    (sampleRate[3] & 0xFF);

            Log.i("WAVFILE_SAMPLERATE", (value + "------" + sampleRateInt));
            return value;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns false when the file can't be created or written; a partly written file is deleted.
     */
    public boolean saveWav(String baseEncoded, String type) {

        try {
            // A null or empty string writes nothing and still returns true.
            if (baseEncoded != null && baseEncoded.length() != 0) {
                String baseDir = Environment.getExternalStorageDirectory().getPath();
                File fileDir = new File(baseDir, AppConfig.appFolder + "/" + AppConfig.karaokeFolder);

                if (!fileDir.exists()) {
                    // Creates the app and karaoke folders on external storage before the file is
                    // opened.
                    fileDir.mkdirs();
                }
                String wavPath = AppConfig.wavRecordingPath(songId, type);
                // Opening the stream creates or truncates the target file before any decoding. A
                // FileNotFoundException here returns false.
                FileOutputStream out = new FileOutputStream(wavPath);


                // Decodes the whole payload into memory before writing it in one call.
                byte[] wavBytes = Base64.decode(baseEncoded, Base64.DEFAULT);

                try {
                    out.write(wavBytes);
                    System.out.println("Data written");

                } catch (IOException e) {
                    e.printStackTrace();
                    new File(wavPath).delete();
                    return false;
                } finally {
                    try {
                        out.close();
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
