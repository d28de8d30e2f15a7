/*
 * Checks that lyrics JSON saved by AppUtils.saveLyrics under a song id is read back by
 * LyricsFromFile into LyricsData lines, each with its text, show time and note lists. It also
 * checks that a path that cannot be read gives an empty list of lines, not an exception.
 */
package com.valnovio.gsharpaudition.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LyricsFromFileTest {

    @Test
    public void savedLyricsFileIsReadIntoLines() {
        // Two lines. The first line's underscore comes back as a space, and its notesStartIndexes
        // has one entry more than its notes (0, 6 and 11 for two notes), ending at 11, the length
        // of "Hello_there".
        String json = "{\"lines\":[{\"line\":\"Hello_there\",\"showTime\":500,\"notes\":{\"notes\":[\"C\",\"G#\"],"
                + "\"notesStartIndexes\":[0,6,11],\"notesStartTimes\":[500,900],\"notesEndTimes\":[900,1400]}},"
                + "{\"line\":\"bye\",\"showTime\":1500,\"notes\":{\"notes\":[\"A\"],\"notesStartIndexes\":[0,3],"
                + "\"notesStartTimes\":[1500],\"notesEndTimes\":[2000]}}]}";
        AppUtils.saveLyrics(json, RuntimeEnvironment.getApplication(), "song7");
        String path = AppUtils.getLyricsFilePath(RuntimeEnvironment.getApplication(), "song7");

        // LyricsObj reads by path, so getLyricsFilePath must name the same file that saveLyrics
        // wrote for song7.
        LyricsData data = new LyricsFromFile().LyricsObj(path);

        assertEquals(2, data.getAllLyrics().size());
        LyricLine first = data.getAllLyrics().get(0);
        assertEquals("Hello there", first.getLineText());
        assertEquals(500, first.getShowTime());
        assertEquals("G#", first.getNotesForLine().getNote().get(1));
        // Times come back as Long and indexes as Integer, so the expected values are boxed to
        // match, or assertEquals would compare different types.
        assertEquals(Long.valueOf(1400), first.getNotesForLine().getNotesEndTime().get(1));
        assertEquals(Integer.valueOf(11), first.getNotesForLine().getNotesStartIndexList().get(2));
        assertEquals(Long.valueOf(1500), data.getAllLyrics().get(1).getNotesForLine().getNotesStartTime().get(0));
    }

    @Test
    public void unreadableFileGivesNoLines() {
        // A missing file yields a LyricsData with no lines rather than a throw.
        assertTrue(new LyricsFromFile().LyricsObj("/nonexistent/lyrics.txt").getAllLyrics().isEmpty());
    }
}
