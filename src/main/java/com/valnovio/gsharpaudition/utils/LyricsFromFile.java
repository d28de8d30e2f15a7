/*
 * Parses the saved lyrics JSON into a LyricsData, one LyricLine per entry of the lines array. Each
 * line's LineNotes is filled from four parallel arrays. The file is read whole into memory and
 * decoded as UTF-8. Any read or parse failure is printed, and the lines parsed before it are
 * returned, so callers get an empty or partial result rather than an exception.
 */
package com.valnovio.gsharpaudition.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the lyrics file that ApiClient.fetchNotes saved. The file is JSON that mirrors LyricLine
 * and LineNotes: {"lines": [{"line", "showTime", "lineColor", "notes": {"notes",
 * "notesStartIndexes", "notesStartTimes", "notesEndTimes"}}]}. The start index list has one entry
 * more than the notes: the end of the last note's text.
 */
public class LyricsFromFile {

    public LyricsData LyricsObj(String path) {
        LyricsData data = new LyricsData();
        try {
            File file = new File(path);
            // The buffer is sized from the file length up front, and the loop keeps reading until
            // it is full.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                in.close();
            }
            JSONArray lines = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject notesObj = line.getJSONObject("notes");
                LineNotes notes = new LineNotes();
                JSONArray names = notesObj.getJSONArray("notes");
                JSONArray indexes = notesObj.getJSONArray("notesStartIndexes");
                JSONArray starts = notesObj.getJSONArray("notesStartTimes");
                JSONArray ends = notesObj.getJSONArray("notesEndTimes");
                // names, starts and ends are walked with the same index, so each note gets the
                // start and end time at its own position. For example, three names read
                // starts[0..2] and ends[0..2].
                for (int j = 0; j < names.length(); j++) {
                    notes.getNote().add(names.getString(j));
                    notes.getNotesStartTime().add(starts.getLong(j));
                    notes.getNotesEndTime().add(ends.getLong(j));
                }
                // Copied in its own loop because this list is one entry longer than the notes.
                for (int j = 0; j < indexes.length(); j++) {
                    notes.getNotesStartIndexList().add(indexes.getInt(j));
                }
                // line and showTime must be present or the parse fails, while a missing lineColor
                // takes optString's empty default.
                data.getAllLyrics().add(new LyricLine(line.getString("line"), line.getLong("showTime"),
                        notes, line.optString("lineColor", "")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
