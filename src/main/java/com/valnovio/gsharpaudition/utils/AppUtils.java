/*
 * Stateless helpers for unit and time formatting, connectivity checks, file copying, lyric storage
 * in internal storage, fixed recording paths on external storage, process-wide HTTPS setup, a
 * karaoke download start and several modal dialogs built on one shared layout. The static helpers
 * share no state beyond AppConfig's folder names, so lyricsFileExists, getLyricsFilePath and
 * saveLyrics must keep the same filesDir/appFolder/Lyrics/<name>.txt layout. configureSsl replaces
 * defaults used by every later HttpsURLConnection, so it must run before connections are opened.
 * The dialog methods are instance methods and need an AppUtils object.
 */
package com.valnovio.gsharpaudition.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 *  Class for storing utility functions which are used across the app.
 */
public class AppUtils {

    /**
     * Scales by densityDpi/160 and truncates toward zero. For example, 10 dp at 480 dpi gives 30
     * px, and 1.5 dp at 240 dpi gives 2.25, truncated to 2.
     */
    public static int dpToPx(Activity activity, float dps){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (dps * metrics.densityDpi / 160f);
    }

    /**
     * Integer division drops the milliseconds, and minutes are never folded into hours. For
     * example, 125700 ms gives 125 s, which prints as "2:05", and 3725000 ms prints as "62:05".
     */
    public static String formatDuration(int durationMS){
        long minute = (durationMS/1000)/60;
        int second = ((durationMS/1000))%60;
        String duration = second<10 ? minute+":0"+second : minute+":"+second;
        return duration;
    }

    /**
     * Returns true only when at least one of Wi-Fi or mobile is available and at least one of them
     * is connected. Other network types are not checked, so a device online only by another
     * transport returns false.
     */
    public static boolean isNetworkAvailable(Context ctx){
        ConnectivityManager connectivityMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Devices without a mobile or Wi-Fi radio return null for that network type.
        if (((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable()))
                && ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the whole source through channels in one transferTo call. FileOutputStream truncates
     * an existing destination, so destFile is overwritten, not appended to.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        // The source is opened before the try block, so if opening it fails the exception
        // propagates with nothing yet opened to close.
        source = new FileInputStream(sourceFile).getChannel();
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Interrupts a thread that feeds an AudioTrack and waits until it has ended.
     */
    public static void stopThread(Thread thread) {
        // A null thread is ignored. The join has no timeout, so the caller blocks until the thread
        // finishes. If the caller is itself interrupted while waiting, the exception is printed
        // and the method returns before the thread has ended.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits at the first '?' only, leaves the path untouched and URL-encodes each key and value
     * separately. For example, "a/b?name=John Doe&x=1" becomes "a/b?name=John+Doe&x=1". A
     * parameter with no '=' gets an empty value, so "a?flag" becomes "a?flag=". Because each pair
     * splits at its first '=', a later '=' in a value is encoded as %3D.
     */
    public static String encodeQueryParams(String url) {
        String[] temp = url.split("\\?", 2);
        url = temp[0];
        if(temp.length > 1) {
            String[] queryParams = temp[1].split("&");
            for(int i=0; i<queryParams.length; i++) {
                String ch = (i==0) ? "?" : "&";
                temp = queryParams[i].split("=", 2);
                // The one-argument URLEncoder.encode uses the platform default charset.
                String qpKey = URLEncoder.encode(temp[0]);
                String qpValue = "";
                if(temp.length>1)
                    qpValue = URLEncoder.encode(temp[1]);
                String encodedParam = qpKey + "=" + qpValue;
                url = url + ch + encodedParam;
            }
        }
        return url;
    }

    /**
     * Must build the same path as getLyricsFilePath and saveLyrics, or saved lyrics will not be
     * found.
     */
    public static boolean lyricsFileExists(Context context, String filename) {
        String internal = context.getFilesDir().getAbsolutePath();
        File mypath = new File(internal,AppConfig.appFolder + "/Lyrics/" + filename + ".txt");
        boolean exists = mypath.exists();
        return exists;
    }


    public static String getLyricsFilePath(Context context,String filename) {
        String internal = context.getFilesDir().getAbsolutePath();
        File mypath = new File(internal,AppConfig.appFolder + "/Lyrics/" + filename + ".txt");
        boolean exists = mypath.exists();
        // Returns null instead of a path when the file is missing, so callers must check for null
        // before opening it.
        if(exists)
            return mypath.getAbsolutePath();
        else
            return null;
    }


    /**
     * Creates the Lyrics folder if needed, then overwrites <filename>.txt with the text's bytes in
     * the platform default charset. All I/O errors are printed and swallowed, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void saveLyrics(String lyrics,Context context,String filename){
        try {
            String internal = context.getFilesDir().getAbsolutePath();
            File dir = new File(internal,AppConfig.appFolder + "/Lyrics");
            if(!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dir.getAbsolutePath() + "/" + filename + ".txt");
            byte[] contents = lyrics.getBytes();
            try {
                out.write(contents);
                System.out.println("Data written");
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    out.close();
                    out.flush();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
    }


    /**
     * Builds, but does not create, a media file in the internal Recordings folder. Type 1 gives
     * IMG_<timeStamp>.jpg and type 3 gives VID_<timeStamp>.mp4. For example, type 3 with "abc"
     * gives VID_abc.mp4. Any other type, or a folder that cannot be created, returns null.
     */
    public static File createMediaFile(Context context, int type, String timeStamp) {
        File mediaStorageDir = null;
        File mediaFile = null;

        mediaStorageDir = new File(context.getFilesDir().getAbsolutePath(), AppConfig.appFolder + "/" + AppConfig.recordingsFolder);

        // type 1: image, type 3: video
        if (! mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("GSharp", "failed to create directory");
            }
            else{
                if (type == 1){
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                            "IMG_"+ timeStamp + ".jpg");
                }

                else if (type == 3) {
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                            "VID_"+ timeStamp + ".mp4");
                }

            }
        }
        else {
            if (type == 1){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "IMG_"+ timeStamp + ".jpg");
            }

            else if (type == 3) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "VID_"+ timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }


    /**
     * Gets the path of temporary file where vocals are stored while recording.
     */
    public static String getVocalPath() {
        String extstore = Environment.getExternalStorageDirectory().getPath();
        // The three temporary recording paths sit in the external appFolder/Recordings folder, not
        // the internal one used by createMediaFile. None of them creates the folder.
        File file = new File(extstore, AppConfig.appFolder  + "/" + AppConfig.recordingsFolder  +  "/temp_recording.wav");

        return file.getAbsolutePath();
    }


    /**
     * Gets the path of temporary file for storing recording audio before applying audio effects.
     */
    public static String getOutputTempAudioPath() {
        String extstore = Environment.getExternalStorageDirectory().getPath();
        File file = new File(extstore, AppConfig.appFolder  + "/" + AppConfig.recordingsFolder +  "/recording_audio_effects_temp.wav");

        return file.getAbsolutePath();
    }


    /**
     * Gets the path of file for storing recording audio after applying audio effects.
     */
    public static String getOutputAudioPath() {
        String extstore = Environment.getExternalStorageDirectory().getPath();
        File file = new File(extstore, AppConfig.appFolder  + "/" + AppConfig.recordingsFolder  + "/recording_audio_effects.wav");

        return file.getAbsolutePath();
    }


    /**
     * Sets the default HTTPS configuration: a TLSv1.2 socket factory and a hostname
     * verifier that only accepts the listed hosts.
     */
    public static void configureSsl() {
        // Any failure is printed and swallowed. The verifier is replaced first, so if the TLS
        // context cannot be created, the new verifier stays in place while the socket factory
        // keeps its previous default.
        try {
            // Accept only the listed hosts, and only when the certificate matches the host.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Hosts are matched case-insensitively as exact strings, with no wildcard or
                    // subdomain matching, and the platform verifier must also accept the
                    // certificate for the same host.
                    return (s.equalsIgnoreCase("203.0.113.10:26264") || s.equalsIgnoreCase("demo.vendor.example")
                            || s.equalsIgnoreCase("service.example") || s.equalsIgnoreCase("firebasestorage.googleapis.com")
                            || s.equalsIgnoreCase("www.vendor.example") || s.equalsIgnoreCase("reports.crashlytics.com")
                            || s.equalsIgnoreCase("api.crashlytics.com"))
                            && defaultVerifier.verify(s, sslSession);
                }
            });
            // Uses the platform's default trust managers.
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Download the karaoke video from server.
     */
    public static void downloadKaraokeVideo(Context context, String url, String songId, JsonCallback callback){
        // Getting the directory also creates it, so the task receives a writable parent for
        // <songId>.mp4. For example, song 42 is saved as Karaoke/42.mp4. The callback is handed on
        // unchanged to FileDownloadTask.
        String path = AppConfig.getKaraokeVideoDirectory();
        File file = new File(path, songId + ".mp4");
        FileDownloadTask downloader = new FileDownloadTask(context, true, url, file, callback);
        downloader.execute();
    }


    /**
     * Back press and outside touches are disabled, so the OK button is the only way to close this
     * dialog.
     */
    public void showSavedDialog(Context context){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_for_save_button);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTipsDialogBG);
        dialog.setCanceledOnTouchOutside(false);
        Button okButton = dialog.findViewById(R.id.dialogOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showMessageAndFinish(Activity activity, String message){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_for_save_button);
        // Puts the message in the main text view and hides the layout's two extra text views, so
        // only the caller's message shows.
        TextView messageTextView = (TextView)dialog.getWindow().findViewById(R.id.textView);
        messageTextView.setText(message);
        dialog.getWindow().findViewById(R.id.textView1).setVisibility(View.GONE);
        dialog.getWindow().findViewById(R.id.textView2).setVisibility(View.GONE);

        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTipsDialogBG);
        dialog.setCanceledOnTouchOutside(false);
        Button okButton = dialog.findViewById(R.id.dialogOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the activity finishes, so the window is detached
                // before the activity is torn down.
                activity.finish();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the save layout but hides OK and shows the submit-again and cancel buttons. Submit
     * again only closes the dialog, while cancel also finishes the activity.
     */
    public void showRetryDialog(Activity activity, String message){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_for_save_button);
        TextView messageTextView = (TextView)dialog.getWindow().findViewById(R.id.textView);
        messageTextView.setText(message);
        dialog.getWindow().findViewById(R.id.textView1).setVisibility(View.GONE);
        dialog.getWindow().findViewById(R.id.textView2).setVisibility(View.GONE);

        Button submitAgainButton = (Button)dialog.getWindow().findViewById(R.id.dialogSubmitAgainButton);
        Button cancelButton = (Button)dialog.getWindow().findViewById(R.id.dialogCancelButton);
        submitAgainButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTipsDialogBG);
        dialog.setCanceledOnTouchOutside(false);
        Button okButton = dialog.findViewById(R.id.dialogOkButton);
        okButton.setVisibility(View.GONE);
        submitAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }


    /**
     * Unlike the other dialogs, this one never calls setCancelable(false), so the back button can
     * close it. Outside touches still cannot close it.
     */
    public void showInfoDialog(Activity activity,String msg){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_for_save_button);
        TextView messageTextView = (TextView)dialog.getWindow().findViewById(R.id.textView);
        messageTextView.setText(msg);
        dialog.getWindow().findViewById(R.id.textView1).setVisibility(View.GONE);
        dialog.getWindow().findViewById(R.id.textView2).setVisibility(View.GONE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTipsDialogBG);
        dialog.setCanceledOnTouchOutside(false);
        Button okButton = dialog.findViewById(R.id.dialogOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }



}
