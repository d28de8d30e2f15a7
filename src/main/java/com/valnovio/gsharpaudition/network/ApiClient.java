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
    static int lastResCode;

    public static String[] fetchWithContext(String url, String data, final Context context)
    {

        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.karaokeUrl(url, data), "", "", 1);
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

    public static String[] uploadWithBody(String vocalUrl, String dataString, String karaokeid, String gisid, byte[] vocals, final Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.uploadVocalsUrl(vocalUrl, dataString, karaokeid, gisid), vocals, "", 1);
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

    public static String[] fetchAlternate(String url, String data, final Context context)
    {

        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songListUrl(url, data), "", "", 1);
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

    public static String[] fetchWithThree(String mixAudioUrl, String dataString, String dataJsonObject, final Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;

        HttpRequest req = new HttpRequest(AppConfig.mixingUrl(mixAudioUrl, dataString, dataJsonObject), "", "", 1);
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

    public static String[] fetchWithFive(String registerUrl, String registerData, String regi_moble, String regi_email, String password, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.registerUrl(registerUrl, registerData, regi_moble, regi_email, password), "", "", 1);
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

    public static String[] fetchWithTag(String loginUrl1, String compUserId, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.loginUrl(loginUrl1, compUserId), "", "", 1);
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

    public static String[] fetchWithKey(String verifyUrl, String verifiyData, Context context)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.verifyAccountUrl(verifyUrl, verifiyData), "", "", 1);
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

    public static String[] fetchSingle(String verifyUrl1, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resetPasswordRequestUrl(verifyUrl1), "", "", 1);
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

    public static String[] fetchTripleAct(String addrs, String resetPassUrl, String resetPAss, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resetPasswordUrl(addrs, resetPassUrl, resetPAss), "", "", 1);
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

    public static String[] fetchTripleBeta(String addrs, String changePasswordUrl, String changePass, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.changePasswordUrl(addrs, changePasswordUrl, changePass), "", "", 1);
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

    public static String[] fetchTripleGamma(String addrs, String addrs1, String s, Activity activity)
    {
        final String s1[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.resendVCodeUrl(addrs, addrs1, s), "", "", 1);
        req.setListener(new ResponseListener()
        {
            @Override
            public void onRequestComplete(HttpRequest req)
            {
                lastResCode = req.getResCode();
                if (lastResCode == 200)
                    {
                        s1[0] = req.getResponse();
                    }
            }
        });

        req.startBlocking();
        return s1;
    }

    public static String[] fetchPairAct(String leaderboard, String compUserId, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.leaderBoardUrl(leaderboard, compUserId), "", "", 1);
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

    public static String[] fetchSingleBeta(String activeAdUrl, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songsMetaDataUrl(activeAdUrl), "", "", 1);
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

    public static String[] fetchWithIndex(String songByTypeUrl, String type, int page, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songByTitleUrl(songByTypeUrl, type, page), "", "", 1);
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

    public static String[] fetchNotes(final String karaokeId, final Context context)
    {
        final String notes[] = new String[1];
        lastResCode = -1;


        // Use the locally stored lyrics file when it is already present
        if(AppUtils.lyricsFileExists(context, karaokeId))
            {
                notes[0] = AppUtils.getLyricsFilePath(context, karaokeId);
            }

        else{

                HttpRequest req = new HttpRequest(AppConfig.lyricsObjUrl(karaokeId), "", "", 1);
                req.setListener(new ResponseListener()
                {
                    @Override
                    public void onRequestComplete(HttpRequest req)
                    {
                        lastResCode = req.getResCode();
                        if (lastResCode == 200)
                            {
                                String lyrics = req.getResponse();
                                if (lyrics == null || lyrics.equalsIgnoreCase(""))
                                    notes[0] = null;
                                else
                                    {
                                        AppUtils.saveLyrics(lyrics, context, karaokeId);
                                        notes[0] = AppUtils.getLyricsFilePath(context, karaokeId);

                                        if (notes[0] != null) Log.i("NOTES_PATH", notes[0]);
                                    }
                            }
                    }
                });

                req.startBlocking();

        }

        return notes;
    }

    public static String[] fetchWithIndexBeta(String songByGenreUrl, String genreName, int page, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.songByGenreUrl(songByGenreUrl, genreName, page), "", "", 1);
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

    public static String[] syncVideo(String syncMediaUrl, String video_path, String vocal_id, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        JSONObject jsonObject = new JSONObject();
        try
            {
                jsonObject.put("video_path", video_path);
                jsonObject.put("vocal_id", vocal_id);
                String json = jsonObject.toString();
                Log.i("SYNCMEDIAURL", json);
                HttpRequest req = new HttpRequest(AppConfig.mixAudioVideoUrl(syncMediaUrl, vocal_id), json, "", 1);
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

    public static String[] syncFacebook(String fbMediaUrl, String fbJson, String videoId, Activity activity)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        JSONObject jsonObject = new JSONObject();
        try
            {
                jsonObject.put("fb_api", fbJson);
                String json = jsonObject.toString();
                Log.i("SYNCMEDIAURL", json);
                HttpRequest req = new HttpRequest(AppConfig.uploadUserVideoUrl(fbMediaUrl, videoId), json, "", 1);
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

    public static String[] fetchPlain(String progressFbUrl, String resultId)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.processingDoneUrl(progressFbUrl, resultId), "", "", 1);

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

    public static String[] fetchPlainBeta(String sambaUrl, String videoId)
    {
        final String s[] = new String[1];
        lastResCode = -1;
        HttpRequest req = new HttpRequest(AppConfig.videoStatusUrl(sambaUrl, videoId), "", "", 1);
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

    public static String[] submitProfile(String formUrl, String createdNewVideoId,
                                         String name, String gender, String email, String dob, String phone_num,
                                         String stateName, String cityName)
    {
        final String s[] = new String[2];
        lastResCode = -1;

        JSONObject object = new JSONObject();
        try
            {
                object.put("videoId", createdNewVideoId);
                object.put("name", name);
                object.put("gender", gender);
                object.put("emailId", email);
                object.put("DOB", dob);
                object.put("mobileNumber", phone_num);
                object.put("state", stateName);
                object.put("city", cityName);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        String data = object.toString();
        data = data.replace("\\/", "/");
        HttpRequest req = new HttpRequest(AppConfig.submitFormUrl(formUrl), data, "", 1);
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
