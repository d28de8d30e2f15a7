/*
 * Downloads one URL into a local file on a background thread and reports the outcome to a JSON
 * callback on the main thread. The constructor builds a cancelable progress dialog, and
 * onPreExecute shows it only when showProgress is set. doInBackground streams the response into
 * outputFile in 4096-byte chunks and publishes a percentage after each chunk. onPostExecute turns
 * the Boolean result into the callback's status, shows a toast on failure and dismisses the
 * dialog. Cancelling the dialog cancels the task with interruption; a cancelled AsyncTask runs
 * onCancelled instead of onPostExecute, so the callback is not called then.
 */
package com.valnovio.gsharpaudition.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.gsharpaudition.callbacks.JsonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads url into outputFile, unless that file already exists. An existing file
 * counts as success without its content being read. The result reaches the callback as {"status":
 * ...}.
 */
public class FileDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    String url;
    boolean showProgress;
    JsonCallback callback;
    private ProgressDialog progressDialog;
    File outputFile;
    Context context;

    public FileDownloadTask(Context context, boolean showProgress, String downloadUrl, File outputFile, JsonCallback callback) {
        this.url = downloadUrl;
        this.showProgress = showProgress;
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.outputFile = outputFile;
        this.progressDialog.setMessage("Preparing your studio...");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        this.callback = callback;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created in every case but shown only here; its 0 to 100 range matches the
        // percentages that doInBackground publishes.
        if (showProgress) {


            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMax(100);
            this.progressDialog.show();

        }

    }


    @Override
    protected Boolean doInBackground(Void... params) {
        if(!outputFile.exists()) {
            try {

                // A null url returns null rather than false; onPostExecute reports null as status
                // true and shows no toast.
                if(url==null)return null;
                //encode spaces in the url
                url=this.url.replaceAll(" ", "%20");
                URL urlDownload = new URL(url);
                Log.i("URL_LOG_DOWNLOAD", URLEncoder.encode(urlDownload.getPath(), "UTF-8"));
                AppUtils.configureSsl();
                HttpURLConnection urlConnection = (HttpURLConnection) urlDownload.openConnection();
                Log.i("URL_LOG_DOWNLOAD", urlConnection.getURL().toString());
                urlConnection.setRequestMethod("GET");

                // getResponseCode opens the connection. For an error status, getInputStream then
                // throws IOException, which goes to the IOException branch and returns false.
                Log.i("URL_LOG_DOWNLOAD", "Response Code: " + urlConnection.getResponseCode());

                InputStream inputStream = urlConnection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(this.outputFile);

                byte[] buffer = new byte[4096];
                // total number of bytes downloaded so far
                int totalSize = 0;
                int bytesRead = 0;

                // read through the input buffer and write the contents to the file
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalSize += bytesRead;
                    fileOutputStream.write(buffer, 0, bytesRead);

                    // The 100L makes the product a long, so files over about 21 MB don't overflow
                    // int before the division. For example, 4096 of 8192 bytes gives 50.
                    if (urlConnection.getContentLength() != 0) {
                        Log.i("URL_LOG_DOWNLOAD", (int) (totalSize * 100L / urlConnection.getContentLength()) + "%");

                        publishProgress((int) (totalSize * 100L / urlConnection.getContentLength()));
                    }

                }
                // close the streams when done
                fileOutputStream.close();
                inputStream.close();
                urlConnection.disconnect();


            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file would count as a finished download on the next run.
                outputFile.delete();
                return false;
            }
            Log.i("Downloading Complete: ", outputFile.toString() + ".wav!");

        }else
        Log.i("Downloading Jingles: ", outputFile.toString() + ".wav exists!");
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("URL_LOG_DOWNLOAD", Integer.toString(values[0]));
        // Runs on the main thread with the value passed to publishProgress, and updates the dialog
        // even when it was never shown.
        progressDialog.setProgress(values[0]);

    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        super.onPostExecute(downloaded);
        // The callback gets {"status": true} for a null result and {"status": downloaded}
        // otherwise. A JSONException from put is only printed, and the callback is then skipped.
        if (callback != null) {
            try {
                if(downloaded==null){
                    callback.onJson(new JSONObject().put("status", true));
                }else {
                    Log.i("downloaded", String.valueOf(downloaded));
                    callback.onJson(new JSONObject().put("status", downloaded));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(downloaded!=null&&!downloaded){
            Toast.makeText(context, "Could Not Load video", Toast.LENGTH_SHORT).show();
        }
        // Dismissed only if it is showing, since showProgress may have kept it hidden.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
