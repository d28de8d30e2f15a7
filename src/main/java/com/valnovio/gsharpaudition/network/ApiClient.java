/*
 * Wraps each server call as a static method that builds a URL through AppConfig, attaches a
 * listener to an HttpRequest and runs it synchronously with startBlocking. The listener writes the
 * body into a one-slot array only on status 200, so slot 0 is null on any other status or failure.
 * Every method resets the shared static lastResCode to -1 before starting, and the listener then
 * stores the real status there. Because the network exchange runs inline, these methods belong on
 * a worker thread, not the main thread.
 */
package com.valnovio.gsharpaudition.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient
{
    static File notesFile = null;
    static int resCodes[] = null;
    /**
     * Holds the status of the most recent call from any method in this class. After a request it
     * is the HTTP status, or -11 when the connection failed before a status was read. It stays -1
     * when no request was sent. Read it straight after the call on the same thread, since the next
     * call overwrites it.
     */
    static int lastResCode;

    /**
     * Fetches karaoke data for a song. As in the other calls here, the String data argument
     * becomes a non-null byte body inside HttpRequest, so the request goes out as a POST, never
     * through the GET branch.
     */
    public static String[] getKaraoke(String songId, String type, final Context context)
    {

        // A local variable can't be reassigned from inside the anonymous listener, so a final
        // one-slot array carries the body out.
        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.karaokeUrl(songId, type), "", "", 1);
        req.setListener(new ResponseListener()
        {

            @Override
            public void onRequestComplete(HttpRequest req)
            {
                // The status is stored whatever it is, so a caller can tell a 404 from a failed
                // connection (-11), even though s[0] is null in both cases.
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        // startBlocking runs the whole exchange, listener included, before it returns, so s is
        // final here. On a slow server this line can wait up to the 60-second connect and read
        // timeouts.
        req.startBlocking();
        return s;
    }

    /**
     * Uploads the raw vocal bytes as the POST body through the byte[] constructor, so
     * Content-Length equals vocals.length; for example, 441000 bytes give a length of 441000. A
     * null vocals array sends HttpRequest down its GET branch with no body.
     */
    public static String[] uploadVocals(String songId, String regId, String duration, String mode, byte[] vocals, final Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.uploadVocalsUrl(songId, regId, duration, mode), vocals, "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Requests a range of songs. startIndex and endIndex go into the URL as given, and no range
     * check happens here.
     */
    public static String[] getSongList(String startIndex, String endIndex, final Context context)
    {

        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songListUrl(startIndex, endIndex), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Asks for the mix of a song and a vocal for a registered user, and returns the raw body on
     * status 200.
     */
    public static String[] getMixing(String songId, String vocalId, String regId, final Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.mixingUrl(songId, vocalId, regId), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * All registration fields go into the URL built by AppConfig. HttpRequest then runs that URL
     * through AppUtils.encodeQueryParams before connecting.
     */
    public static String[] register(String name, String email, String password, String referCode, String mode, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.registerUrl(name, email, password, referCode, mode), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Any reply with status 200 fills the slot, so a caller must judge success from the body's
     * content, not from the slot being non-null.
     */
    public static String[] login(String email, String password, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.loginUrl(email, password), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Sends vcode together with regId in the URL. Slot 0 stays null for any status other than 200.
     */
    public static String[] verifyAccount(String regId, String vcode, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.verifyAccountUrl(regId, vcode), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Only the email is sent, and the reply body is returned as is.
     */
    public static String[] requestResetPassword(String email, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resetPasswordRequestUrl(email), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Sends regId, the new password and vcode together in a single URL.
     */
    public static String[] resetPassword(String regId, String newPassword, String vcode, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resetPasswordUrl(regId, newPassword, vcode), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    public static String[] changePassword(String regId, String oldPassword, String newPassword, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.changePasswordUrl(regId, oldPassword, newPassword), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * purpose goes into the URL unchanged, next to regId and email.
     */
    public static String[] resendVCode(String regId, String email, String purpose, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resendVCodeUrl(regId, email, purpose), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * by goes into the URL alongside regId, and the raw reply comes back unparsed.
     */
    public static String[] getLeaderBoard(String regId, String by, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.leaderBoardUrl(regId, by), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    public static String[] getSongsMetaData(String regId, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songsMetaDataUrl(regId), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * fromIndex is passed to AppConfig as an int together with the title, so it can be sent as
     * part of the query.
     */
    public static String[] getSongByTitle(String regId, String title, int fromIndex, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songByTitleUrl(regId, title, fromIndex), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Returns a local file path in slot 0, not the response body. If a lyrics file already exists,
     * no request is made and lastResCode stays -1. Otherwise the downloaded lyrics are saved and
     * the saved file's path is returned.
     */
    public static String[] fetchNotes(final String songId, final Context context)
    {
        final String notes[] = new String[1];
        lastResCode = -1;


        // Use the locally stored lyrics file when it is already present
        if(AppUtils.lyricsFileExists(context, songId))
            {
                notes[0] = AppUtils.getLyricsFilePath(context, songId);
            }

        else{

                HttpRequest req = new HttpRequest(AppConfig.lyricsObjUrl(songId), "", "", 1);
                req.setListener(new ResponseListener()
                {
                    @Override
                    public void onRequestComplete(HttpRequest req)
                    {
                        lastResCode = req.getResCode();
                        if (lastResCode == 200)
                            {
                                String lyrics = req.getResponse();
                                // A null or blank 200 reply counts as no lyrics, so nothing is
                                // written to disk and slot 0 stays null.
                                if (lyrics == null || lyrics.equalsIgnoreCase(""))
                                    notes[0] = null;
                                else
                                    {
                                        // Saving comes before the path lookup so the path refers
                                        // to the file just written. The null check below shows the
                                        // lookup can still give null.
                                        AppUtils.saveLyrics(lyrics, context, songId);
                                        notes[0] = AppUtils.getLyricsFilePath(context, songId);

                                        if (notes[0] != null) Log.i("NOTES_PATH", notes[0]);
                                    }
                            }
                    }
                });

                req.startBlocking();

        }

        return notes;
    }

    /**
     * Built the same way as getSongByTitle, with genre in place of the title.
     */
    public static String[] getSongByGenre(String regId, String genre, int fromIndex, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songByGenreUrl(regId, genre, fromIndex), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Sends a JSON body holding video_path and vocal_id, so vocalId travels both in the URL and in
     * the body. If building the JSON throws, null is returned instead of an array and lastResCode
     * stays -1, so callers must check the array itself before slot 0.
     */
    public static String[] syncVideo(String regId, String videoPath, String vocalId, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        JSONObject jsonObject = new JSONObject();
        try
            {
                jsonObject.put("video_path", videoPath);
                jsonObject.put("vocal_id", vocalId);
                String json = jsonObject.toString();
                Log.i("SYNCMEDIAURL", json);
                HttpRequest req = new HttpRequest(AppConfig.mixAudioVideoUrl(regId, vocalId), json, "", 1);
                req.setListener(new ResponseListener()
                {
                    @Override
                    public void onRequestComplete(HttpRequest req)
                    {
                        lastResCode = req.getResCode();
                        if (lastResCode == 200)
                            {
                                s[0] = req.getResponse();
                            }
                    }
                });

                req.startBlocking();
            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        return s;
    }

    /**
     * Posts a JSON body that holds videoPath under the key "fb_api"; songId travels only in the
     * URL. Like syncVideo, it returns null when building the JSON throws.
     */
    public static String[] uploadUserVideo(String regId, String videoPath, String songId, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        JSONObject jsonObject = new JSONObject();
        try
            {
                jsonObject.put("fb_api", videoPath);
                String json = jsonObject.toString();
                Log.i("SYNCMEDIAURL", json);
                HttpRequest req = new HttpRequest(AppConfig.uploadUserVideoUrl(regId, songId), json, "", 1);
                req.setListener(new ResponseListener()
                {
                    @Override
                    public void onRequestComplete(HttpRequest req)
                    {
                        lastResCode = req.getResCode();
                        if (lastResCode == 200)
                            {
                                s[0] = req.getResponse();
                            }
                    }
                });

                req.startBlocking();
            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        return s;
    }

    /**
     * Asks about the state of vocalId for regId and returns the raw body, so the caller reads the
     * result from its content. It takes no Context, so any worker thread can call it.
     */
    public static String[] isServerProcessingDone(String regId, String vocalId)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.processingDoneUrl(regId, vocalId), "", "", 1);

        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Returns the raw status body for videoId. As elsewhere, slot 0 is null unless the status is
     * 200.
     */
    public static String[] getVideoStatus(String regId, String videoId)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.videoStatusUrl(regId, videoId), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s;
    }

    /**
     * Sends the form fields as one JSON object in the POST body. The returned array has two slots,
     * but only slot 0 is ever set, so s[1] is always null.
     */
    public static String[] submitForm(String regId, String videoId,
                                         String name, String gender, String email, String dateOfBirth, String mobileNumber,
                                         String stateName, String cityName)
    {
        final String s[] = new String[2];
        lastResCode = -1;

        JSONObject object = new JSONObject();
        try
            {
                object.put("videoId", videoId);
                object.put("name", name);
                object.put("gender", gender);
                object.put("emailId", email);
                object.put("DOB", dateOfBirth);
                object.put("mobileNumber", mobileNumber);
                object.put("state", stateName);
                object.put("city", cityName);

            } catch (JSONException e)
            {
                // The exception is only printed here. The request still goes out with whichever
                // fields were put before the failure.
                e.printStackTrace();
            }

        String data = object.toString();
        // The JSON writer can emit "/" as "\/". This turns every such pair back into a plain
        // slash, so a DOB written as 01\/02\/2000 goes out as 01/02/2000.
        data = data.replace("\\/", "/");
        HttpRequest req = new HttpRequest(AppConfig.submitFormUrl(regId), data, "", 1);
        req.setListener(new ResponseListener()
        {

            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        String response = req.getResponse();
                        s[0] = response;
                    }
            }
        });

        req.startBlocking();
        return s;
    }


}
