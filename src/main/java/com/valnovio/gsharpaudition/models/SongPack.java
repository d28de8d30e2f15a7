/*
 * Groups a list of SongInfo songs under a language string. getSong(pos) reads one entry and throws
 * if songs is unset or pos is out of range.
 */
package com.valnovio.gsharpaudition.models;

import java.io.Serializable;
import java.util.List;

public class SongPack implements Serializable {
    private List<SongInfo> songs;
    private String language;

    public void setsongs(List<SongInfo> songs) {
        this.songs=songs;
    }

    public List<SongInfo> getsongs() {
        return songs;
    }


    /**
     * Writes the same songs field as setsongs, so whichever of the two setters runs last wins.
     */
    public void setleaders(List<SongInfo> leaders) {
        this.songs=leaders;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public SongInfo getSong(int pos){
        return songs.get(pos);
    }

}
