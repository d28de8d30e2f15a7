/*
 * Serializable record for one song: id, title, artists, duration, icon, date, album and two video
 * paths, all public fields. Most fields also have snake_case accessors such as getsong_title,
 * while the field names themselves are camelCase.
 */
package com.valnovio.gsharpaudition.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class SongInfo implements Serializable {
    public String songId;
    public String songTitle;
    /**
     * These artist names are separate from the artists array below, and no method copies one into
     * the other, so the two can hold different values.
     */
    public ArrayList<String> songArtists;
    public String duration;
    public String icon;
    public String date;
    public String videoPath;
    public String collabVideoPath;
    public String album;
    /**
     * Unlike songArtists, this array has no getter or setter here and can only be reached as a
     * public field.
     */
    public String[] artists;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public SongInfo() {
    }

    public String getVideo_path() {
        return videoPath;
    }

    public void setVideo_path(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Logs the path at info level under the tag collab_video_path only when it is non-null, then
     * stores it; a null is stored without logging and clears any earlier value.
     */
    public void setCollab_video_path(String videoPath) {
        if(videoPath!=null)
            Log.i("collab_video_path", "collabPathINSingleFeaturedSongBean"+videoPath);
        this.collabVideoPath = videoPath;
        
    }
    public String getCollab_video_path() {
        return collabVideoPath;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date=date;
    }
    public String getsong_id() {
        return songId;
    }

    public void setsong_id(String song_id) {
        this.songId=song_id;
    }

    public String getsong_title() {
        return songTitle;
    }

    public void setsong_title(String song_title) {
        this.songTitle=song_title;
    }


    public ArrayList<String> getsong_artists() {
        return songArtists;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setsong_artists(ArrayList<String> song_artists) {
        this.songArtists=song_artists;
    }

    public String getsong_duration() {
        return duration;
    }

    /**
     * Duration is kept as free text; nothing here parses or checks its format.
     */
    public void setsong_duration(String song_duration) {
        this.duration=song_duration;
    }

    public String getsong_icon() {
        return icon;
    }

    public void setsong_icon(String song_icon) {
        this.icon=song_icon;
    }


}
