/*
 * Draws the notes of every lyric line as horizontal bars, one row per pitch name. Each bar's x
 * comes from the note's start time and its length from the note's duration. The constructor
 * converts the pixel width, derives a pixels-per-millisecond scale from it and reads the end time
 * of the last note. onDraw then walks all lines and notes, leaving duration, noteLeft and
 * noteWidth at the last drawn note. The context must be an Activity, and the lyrics must hold at
 * least one line whose notes include at least one end time, or the constructor throws.
 */
package com.valnovio.gsharpaudition.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.valnovio.gsharpaudition.R;

import java.util.ArrayList;

public class NotesView extends View {
    public int pixelWidth = 285;
    public long windowDuration = 7000;
    public int rowCount = 12;
    private int noteTop;
    private int noteLeft;
    private int noteWidth;
    private long startTime=0;
    public float scale;
    private int strokeWidth=15;
    private Paint paint;
    private LyricsData lyricsData;
    ArrayList<LyricLine> lines;
    public long duration;
    PausableTranslateAnimation player;

    public NotesView(Context context, LyricsData lyricsData) {
        super(context);
        this.lyricsData = lyricsData;

        lines = lyricsData.getAllLyrics();

        // The width is converted before scale is derived from it, so scale is pixels per
        // millisecond. For example, if pixelWidth becomes 570, scale is 570 / 7000 ≈ 0.081, and a
        // note starting at 3500 ms is drawn at x = 285.
        pixelWidth = AppUtils.dpToPx((Activity) getContext(), pixelWidth);
        scale = (float) pixelWidth / windowDuration;

        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.colorTextHeading));
        paint.setStrokeWidth(strokeWidth);

        LyricLine lyricLine = lines.get(lines.size() - 1);
        LineNotes lineNotes = lyricLine.getNotesForLine();
        duration= lineNotes.getNotesEndTime().get(lineNotes.getNotesEndTime().size() - 1);
    }

    public void setDuration(long duration){
        this.player.setDuration(duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String note;
        int topOffset;
        int height = canvas.getHeight();
        int rowHeight = height / rowCount;
        // The canvas height is split into rowCount rows. For example, a height of 600 gives
        // rowHeight 50 and topOffset (50 - 15) / 2 = 17, so a note C is drawn at y = 17 + 3 * 50 =
        // 167.
        topOffset = (rowHeight - strokeWidth) / 2;
        for (LyricLine lyricLine : lines) {
            LineNotes lineNotes = lyricLine.getNotesForLine();
            ArrayList<Long> onTimes = lineNotes.getNotesStartTime();
            ArrayList<Long> offTimes = lineNotes.getNotesEndTime();
            ArrayList<String> notes = lineNotes.getNote();

            for (int i = 0; i < notes.size(); i++) {
                Long[] times = new Long[]{onTimes.get(i), offTimes.get(i)};
                note = notes.get(i);

                // Names map to rows from A at the top (row 0) to G (row 10); any other name,
                // including G#, goes to row 11.
                switch (note) {


                    case "G":
                        Log.i("Note G is", note);
                        noteTop =  topOffset + (rowHeight * 10);
                        break;

                    case "F#":
                        Log.i("Note F# is", note);
                        noteTop = topOffset + (rowHeight * 9);
                        break;

                    case "F":
                        Log.i("Note F is", note);
                        noteTop =  topOffset + (rowHeight * 8);
                        break;

                    case "E":
                        Log.i("Note E is", note);
                        noteTop = topOffset + (rowHeight * 7);
                        break;

                    case "D#":
                        Log.i("Note D# is", note);
                        noteTop =  topOffset + (rowHeight * 6);
                        break;

                    case "D":
                        Log.i("Note D is", note);
                        noteTop = topOffset + (rowHeight * 5);
                        break;

                    case "C#":
                        Log.i("Note C# is", note);
                        noteTop =  topOffset + (rowHeight * 4);
                        break;

                    case "C":
                        Log.i("Note C is", note);
                        noteTop = topOffset + (rowHeight * 3);
                        break;

                    case "B":
                        Log.i("Note B is", note);
                        noteTop =  topOffset + (rowHeight * 2);
                        break;
                    case "A#":
                        Log.i("Note A# is", note);
                        noteTop = topOffset + (rowHeight);
                        break;

                    case "A":
                        Log.i("Note A is", note);
                        noteTop =  topOffset;
                        break;
                    default:
                        Log.i("Note default is", note);
                        //g sharp
                        noteTop = topOffset + (rowHeight * 11);
                        break;
                }

                // Times are in milliseconds from the start of the media. The int casts drop
                // fractions, so a 10 ms note at scale 0.081 is 0 px wide.
                noteLeft = (int) (times[0]*scale);
                noteWidth = (int) ((times[1] - times[0])*scale);

                Log.i("RECT_COORDS", noteLeft + " " + noteTop + " " + noteWidth + " " + strokeWidth + " " + canvas.getHeight() + " " + duration);
                canvas.drawLine(
                        noteLeft, noteTop, noteLeft + noteWidth,
                        noteTop, paint);
                // duration ends at the end time of the last note drawn, and that is what
                // getDuration returns after a draw.
                duration=offTimes.get(i);
            }
        }
    }

    public long getDuration() {
        return duration;
    }
    public int getActualWidth(){
        // The right edge in pixels of the last note that onDraw drew; before the first draw, both
        // fields are 0.
        return noteLeft+noteWidth;
    }
}
