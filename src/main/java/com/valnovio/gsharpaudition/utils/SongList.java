/*
 * A holder for the parsed songs. allSongs starts as an empty list rather than null, so callers can
 * iterate it at once.
 */
package com.valnovio.gsharpaudition.utils;

import java.util.ArrayList;

/**
 * The songs of a vss_getSongListAll reply, which SongListTask wraps as {"allSongs": [...]}.
 */
public class SongList {
    public ArrayList<SongInfo> allSongs = new ArrayList<>();

    public ArrayList<SongInfo> getallSongs() {
        return allSongs;
    }
}
