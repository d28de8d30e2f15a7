/*
 * Holds the lyric lines in order; getAllLyrics returns the live list, and setAllLyrics replaces it
 * without copying.
 */
package com.valnovio.gsharpaudition.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricsData implements Serializable {

    public ArrayList<LyricLine> lines = new ArrayList<>();

    public ArrayList<LyricLine> getAllLyrics() {
        return this.lines;
    }

    public void setAllLyrics(ArrayList<LyricLine> lyrics){
        this.lines=lyrics;
    }
}
