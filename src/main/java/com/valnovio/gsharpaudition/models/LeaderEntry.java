/*
 * Carries one leaderboard row as strings: vocal, song and singer ids, the song title and a score.
 * The fields are public and can also be reached through snake_case accessors such as
 * getsinger_name, so the same value can be read either way. Each value is null until it is set.
 */
package com.valnovio.gsharpaudition.models;

public class LeaderEntry {
    public String vocalId;
    public String songTitle;
    public String singerName;
    public String singerRegId;
    public String songId;
    /**
     * The score is a String, so comparing entries by it compares text, not numbers: "9" orders
     * after "10".
     */
    public String score;

    public LeaderEntry() {
    }

    public String getscore() {
        return score;
    }

    public String getsinger_name() {
        return singerName;
    }

    public String getsinger_reg_id() {
        return singerRegId;
    }

    public String getsong_title() {
        return songTitle;
    }

    public String getvocal_id() {
        return vocalId;
    }

    public void setscore(String score) {
        this.score = score;
    }

    public void setsinger_name(String singer_name) {
        this.singerName = singer_name;
    }

    public void setsinger_reg_id(String singer_reg_id) {
        this.singerRegId = singer_reg_id;
    }

    public void setsong_title(String song_title) {
        this.songTitle = song_title;
    }

    public void setvocal_id(String vocal_id) {
        this.vocalId = vocal_id;
    }

    public String getsong_id() {
        return songId;
    }

    public void setsong_id(String song_Id) {
        this.songId = song_Id;
    }
}
