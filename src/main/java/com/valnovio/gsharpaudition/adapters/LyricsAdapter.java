/*
 * Shows lyric lines in a list, each as its text plus a bracketed start time formatted as minutes
 * and seconds. The list asks getCount for the row count (taken from the lines field of the lyrics
 * data) and calls getView once per visible row; getView fetches the row's line through
 * getLyricLine, which reads getAllLyrics. A view holder stored as the row's tag keeps the two text
 * views and the layout's own text color, so recycled rows skip the lookups. The dark variant
 * inflates a separate layout and recolors each line by its color name.
 */
package com.valnovio.gsharpaudition.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.utils.LyricLine;
import com.valnovio.gsharpaudition.utils.LyricsData;

/**
 * Adapter class for lyrics
 */
public class LyricsAdapter extends BaseAdapter {

    /**
     * Fields
     */
    boolean isDarkTheme = false;
    /**
     * Lyric lines shown by the list; the row count and each row's line both come from this object.
     */
    LyricsData lyrics;
    LayoutInflater inflater;
    Activity activity;

    /**
     * Lyrics adapter for light theme
     * @param activity
     * @param lyricsData
     */
    public LyricsAdapter(Activity activity, LyricsData lyricsData){
        this.lyrics = lyricsData;
        this.activity = activity;
        // The inflater is taken once from the activity and reused for every new row in getView.
        this.inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor
     * @param activity
     * @param lyricsData
     * @param isDarkLyrics
     */
    public LyricsAdapter(Activity activity, LyricsData lyricsData, boolean isDarkLyrics){
        // Runs the light-theme constructor first, so the inflater and fields are set before the
        // theme flag is switched.
        this(activity, lyricsData);
        this.isDarkTheme = isDarkLyrics;
    }

    @Override
    public int getCount() {
        return lyrics.lines.size();
    }

    @Override
    public Object getItem(int position) {
        return getLyricLine(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Get lyric line at index
     * @param position
     * @return LyricLine
     */
    public LyricLine getLyricLine(int position){
        return lyrics.getAllLyrics().get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LyricsViewHolder holder;
        View thisView;

        LyricLine line = getLyricLine(position);

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            holder = new LyricsViewHolder();
            if(this.isDarkTheme)
                thisView = inflater.inflate(R.layout.lyrics_list_item_layout_dark,
                        parent, false);
            else
                thisView
                        = inflater.inflate(R.layout.lyrics_list_item_layout, parent, false);
            holder.lyricTextView = (TextView) thisView.findViewById(R.id.Lyricsline);
            holder.timeTextView = (TextView) thisView.findViewById(R.id.StartTime);
            // The layout's text color is recorded before any per-line color is applied, so a later
            // "default" line can restore it on a recycled row.
            holder.layoutColor = holder.lyricTextView.getCurrentTextColor();
            thisView.setTag(holder);
        }else{
            thisView = convertView;
            holder = (LyricsViewHolder) thisView.getTag();
        }
        holder.lyricTextView.setText(line.getLine());
        holder.timeTextView.setText("[" + formatTime(line.getShowTime()) + "]");
        if(this.isDarkTheme){
            // set text color for dark theme
            String lineColor = line.getLineColor();
            // "default" applies the layout's color, read when the view was inflated.
            int defaultColor = holder.layoutColor;
            // Color names are matched without regard to case; any other name leaves the text color
            // as it was, which on a recycled row is whatever the previous line set.
            if(lineColor.equalsIgnoreCase("blue"))
                holder.lyricTextView.setTextColor(activity.getResources().
                        getColor(android.R.color.holo_blue_light));
            else if(lineColor.equalsIgnoreCase("grey"))
                holder.lyricTextView.setTextColor(activity.getResources().
                        getColor(android.R.color.darker_gray));
            else if(lineColor.equalsIgnoreCase("default"))
                holder.lyricTextView.setTextColor(defaultColor);

        }

        return thisView;
    }

    /**
     * Class to represent a lyrics entry
     */
    private static class LyricsViewHolder {
        TextView lyricTextView;
        TextView timeTextView;
        int layoutColor;
    }

    /**
     * Turns milliseconds into m:ss, padding seconds under 10 with a zero; 65000 gives 65 seconds,
     * so 1 minute and 5, shown as "1:05", and 600000 gives "10:00".
     */
    private String formatTime(long time){
        long totalSeconds = time/1000;
        long min = totalSeconds/60;
        int seconds = (int)((time/1000)%60);
        if(seconds < 10)
            return min + ":0" + seconds;
        else
            return min + ":" + seconds;
    }

}
