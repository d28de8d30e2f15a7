/*
 * A plain holder for one song's fields. The artists are a list, and the use count and duration are
 * kept as strings.
 */
package com.valnovio.gsharpaudition.utils;

import java.util.ArrayList;

/**
 * One song of a SongList, as vss_getSongListAll sends it.
 */
public class SongInfo {
    public String songId;
    public String songTitle;
    public ArrayList<String> songArtists;
    public String album;
    public String videoPath;
    public String songUseCount;
    public String songDuration;
    public String reserved;
}
