/*
 * Holds app-wide settings and builds the server request URLs and on-device storage paths from
 * them. Every URL builder joins its arguments onto baseUrl as raw query text with no escaping, so
 * a caller that needs escaping must pass the result through AppUtils.encodeQueryParams. The fields
 * are public, non-final statics, so any change to baseUrl, appFolder or sampleRate is seen by
 * every later call. The path helpers read the external storage root each time they are called, and
 * only getKaraokeVideoDirectory creates a directory.
 */
package com.valnovio.gsharpaudition.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Centralized class for storing functions related to application
 * configurations. All the variables which are accessible across
 * all classes are stored here.
 */

public class AppConfig
{
    /**
     * Pairs each start mode with a fixed integer, returned by getTypeCode, for callers that need a
     * number rather than the constant: NEW gives 1 and RESUME gives 2.
     */
    public enum StartMode {
        NEW(1),
        RESUME(2);
        private final int typeCode;
        StartMode(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return typeCode;
        }
    }

    public enum QueueAction {
        ADD_IN_UPLOADING_QUEUE, CANCEL, GET_QUEUE
    }


    public static String vssAccessId = "YOUR_VSS_ACCESS_ID";
    public static String collabVideoFolder = "collabVideo";
    public static String baseUrl = "https://service.example";
    public static String socketUrl = "ws://192.168.10.83:8888";
    public static String appFolder = "Gismophone";
    public static String userProfilePicFile = "UserProfile.jpg";
    public static String karaokeFolder = "Karaoke";
    public static String mixedVocalFolder = "Mixedvocal";
    public static String recordingsFolder = "Recordings";
    public static String auditionsFolder = "auditions";
    public static boolean featureEnabled = false;
    /**
     * Rate in Hz. mixingUrl and uploadVocalsUrl send it divided by 1000 with integer division, so
     * 16000 becomes SRATE=16 and 44100 would become 44.
     */
    public static int sampleRate = 16000;

    /**
     * The arguments are placed in the query exactly as given, so a space or '&' in songID or type
     * reaches the server unescaped.
     */
    public static String karaokeUrl(String songID, String type){
        return baseUrl + "/vss_getKaraoke?SONG_ID=" + songID + "&TYPE=" + type;
    }

    /**
     * Builds the mixing request from the song, vocal and registration ids, and adds SRATE only in
     * the case below.
     */
    public static String mixingUrl(String songID, String vocalID,String regId){
        String url = baseUrl + "/vss_getMixing?song_id=" + songID + "&vocal_id=" + vocalID + "&reg_id=" + regId;
        // SRATE is added only when the rate is exactly 16000. Any other rate leaves it off, while
        // uploadVocalsUrl always sends it. For song 7, vocal 3 and reg 9 at 16000, the URL ends
        // with song_id=7&vocal_id=3&reg_id=9&SRATE=16.
        if (sampleRate == 16000) {
            url = url + "&SRATE=" + String.valueOf((sampleRate/1000));
        }
        return url;
    }

    public static String getUserProfilePicPath() {
        // Returns a fixed file under the external appFolder without checking or creating the
        // folder.
        return Environment.getExternalStorageDirectory().toString() + "/" + appFolder + "/" + userProfilePicFile;
    }

    public static String uploadVocalsUrl(String songID, String regID, String duration, String effect){
        // The duration is logged before the URL is built, and is then passed through unchanged as
        // VOCAL_DURATION.
        Log.i("VOCAL_DURATION", duration);
        return baseUrl + "/vss_uploadVocals?SONG_ID=" + songID + "&REG_ID=" + regID + "&VOCAL_DURATION=" + duration + "&MODE=" + effect + "&SRATE=" + String.valueOf((sampleRate/1000));
    }

    public static String songListUrl(String srcInd, String endInd){
        return baseUrl + "/vss_getSongListAll?type=all" + "&start_index=" + srcInd + "&end_index=" + endInd;
    }

    public static String registerUrl(String name, String email, String pwd,String referCode,String mode){
        return baseUrl + "/gis_register?NAME=" + name + "&PASSWORD=" + pwd + "&EMAIL=" + email+"&MODE="+mode+"&Refer_Code="+referCode;
    }

    public static String loginUrl(String email, String pwd){
        return baseUrl + "/gis_checkLogin?PASSWORD=" + pwd + "&EMAIL=" + email;
    }

    public static String verifyAccountUrl(String reg_id, String vcode){
        return baseUrl + "/gis_verifyAccount?VCODE=" + vcode +"&REG_ID="+reg_id;
    }

    public static String songIconUrl(String songId, String thumbnail){
        return baseUrl + "/vss_getSongIcon?song_id=" + songId + "&thumbnail=" + thumbnail;
    }

    public static String profilePicUrl(String regId, String size){
        return baseUrl + "/gis_getProfilePic?REG_ID=" + regId + "&size=" + size;
    }

    public static String resetPasswordRequestUrl(String email){
        return baseUrl + "/gis_requestResetPassword?EMAIL=" + email;
    }

    public static String resetPasswordUrl(String regId, String newPassword, String vcode){
        return baseUrl + "/gis_resetPassword?PASSWORD=" + newPassword + "&VCODE=" + vcode + "&REG_ID=" + regId;
    }

    public static String changePasswordUrl(String reg_id, String old_password, String new_password) {
        return baseUrl + "/gis_changePassword?OLDPWD=" + old_password + "&PASSWORD=" + new_password + "&REG_ID=" + reg_id;
    }

    public static String resendVCodeUrl(String regId, String email, String verify){
        return baseUrl + "/gis_resendVCode?REG_ID=" + regId + "&PURPOSE=" + verify + "&EMAIL=" + email;
    }

    public static String leaderBoardUrl(String reg_Id,String by){
        return baseUrl + "/gis_getLeaderBoard?REG_ID=" + reg_Id + "&BY=" + by;
    }

    public static String songsMetaDataUrl(String reg_Id){
        return baseUrl + "/gis_getSongsMetaData?REG_ID=" + reg_Id;
    }

    /**
     * The page size is fixed at 15 for title searches. FROM is the caller's offset, so the next
     * page starts at fromIndex + 15.
     */
    public static String songByTitleUrl(String reg_Id,String title,int fromIndex) {
        return baseUrl + "/gis_getSong?BY=title&VALUE=" + title + "&REG_ID=" + reg_Id + "&FROM=" + String.valueOf(fromIndex) + "&COUNT="+15;
    }

    public static String lyricsObjUrl(String songId){
        return baseUrl + "/vss_getLyricsObj?song_id=" + songId;
    }

    /**
     * Genre searches use a fixed page of 25 instead of the 15 used for title searches.
     */
    public static String songByGenreUrl(String reg_Id,String genre,int fromIndex){
        return baseUrl + "/gis_getSong?BY=genre&VALUE="+genre+"&REG_ID=" + reg_Id + "&FROM=" + String.valueOf(fromIndex) + "&COUNT=" + 25;
    }

    public static String mixAudioVideoUrl(String regId, String vocal_id){
        return baseUrl + "/gis_mixAudioVideo?REG_ID=" + regId + "&ASYNC=" + "true";
    }

    public static String uploadUserVideoUrl(String regId,String songId){
        return baseUrl + "/gis_uploadUserVideo?REG_ID=" + regId + "&SONG_ID=" + songId + "&ASYNC=" + "true";
    }

    /**
     * Creates any missing parent folders before returning, so a download can write straight into
     * the returned path.
     */
    public static String getKaraokeVideoDirectory() {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + appFolder + "/" + karaokeFolder;

        File dirObj = new File(dir);
        if (!dirObj.exists()) {
            dirObj.mkdirs();
        }

        return dir;
    }

    /**
     * Uses the same Karaoke folder as getKaraokeVideoDirectory but does not create it. For songId
     * "42" and type "vocal", the path ends in Karaoke/42_vocal.wav.
     */
    public static String wavRecordingPath(String songId, String type) {
        return Environment.getExternalStorageDirectory().getPath() + "/" + appFolder + "/" + karaokeFolder + "/" + songId + "_" + type + ".wav";
    }

    public static String videoStatusUrl(String regId,String vocal_id){
        // Logs the full polling URL each time it is built, so repeated polling writes one log line
        // per call.
        Log.i("polling = ", baseUrl + "/gis_getVideoStatus?VIDEO_ID=" + vocal_id);
        return baseUrl + "/gis_getVideoStatus?VIDEO_ID=" + vocal_id;
    }

    public static String processingDoneUrl(String regId,String vocal_id){
        Log.i("polling = ", baseUrl + "/gis_isServerProcessingDone?REG_ID=" + regId + "&VOCAL_ID=" + vocal_id);
        return baseUrl + "/gis_isServerProcessingDone?REG_ID=" + regId + "&VOCAL_ID=" + vocal_id;
    }

    public static String submitFormUrl(String reg_id){
        return baseUrl + "/gis_submitForm?REG_ID=" + reg_id;
    }

    //Recording statuses
    public static int statusNew = 1;
    /**
     * The recording status codes run from 1 to 12 with no gaps. typeCode3 and typeCode4 hold 3 and
     * 4 in that sequence.
     */
    public static int statusRecorded = 2;
    public static int typeCode3 = 3;
    public static int typeCode4 = 4;
    public static int statusScored = 5;
    public static int statusUnsaved = 6;
    public static int statusSaving = 7;
    public static int statusFailed = 8;
    public static int statusSaved = 9;
    public static int statusAborted = 10;
    public static int statusPosted = 11;
    public static int statusSubmitted = 12;

    /**
     * Fixed user-facing texts for the result of saving a recording.
     */
    public static String savedSuccessMessage = "Your recording has been saved successfully";
    public static String savedFailMessage = "Your recording is not saved. Please try again.";

    public static String submitVideoAction = "android.intent.action.submit_video";

    public static String vocalType = "vocal";
    public static String instrumentalType = "instrumental";
    public static String karaokeType = "karaoke";
}
