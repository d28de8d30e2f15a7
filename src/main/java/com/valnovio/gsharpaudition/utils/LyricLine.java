/*
 * Holds one line of lyrics with the time it shows, the notes sung on it and a colour string. Both
 * constructors turn every underscore in the line into a space, so "my_song" becomes "my song",
 * while setLine and setLineText store text unchanged. getLine and getLineText read the same field,
 * and a null line makes either constructor throw.
 */
package com.valnovio.gsharpaudition.utils;

import java.io.Serializable;

public class LyricLine implements Serializable{

    String line;
    long showTime;
    LineNotes notes;
    String lineColor;

    public LyricLine(String line, long showTime, LineNotes notes) {

        // Without a colour argument, lineColor stays an empty string.
        this.lineColor = "";
        this.notes = new LineNotes();
        this.line = line.replaceAll("_", " ");
        this.showTime = showTime;
        this.notes = notes;
    }
    public String getLineColor() {
        return this.lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public LyricLine(String line, long showTime, LineNotes notes,String lineColor) {
        this.lineColor = "";
        this.notes = new LineNotes();

        this.line = line.replaceAll("_", " ");
        this.showTime = showTime;
        this.notes = notes;
        this.lineColor=lineColor;
    }

    public LineNotes getNotesForLine() {
        return this.notes;
    }

    public void setNotesForLine(LineNotes notes) {
        this.notes =notes;
    }


    public String getLine() {
        return this.line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Returns the text of the lyric line.
     * @return The lyric line's text.
     */
    public String getLineText() {
        return this.line;
    }

    public void setLineText(String line) {
        this.line = line;
    }

    /**
     * Gets the time at which this lyric line should show in the media.
     * @return The corresponding media time.
     */
    public long getShowTime() {
        return this.showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }



};
