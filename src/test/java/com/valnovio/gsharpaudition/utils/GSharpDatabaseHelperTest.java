/*
 * Runs GSharpDatabaseHelper on Robolectric's SQLite. storedRecording inserts a song and an amateur
 * recording of it, and each test then drives that recording by its id. The tests check which
 * status updates take effect, that getAllRecordingsWithSongDetails lists a recording with its song
 * only once it is saved, and that deletes report whether a row went. The last test leaves a
 * database file at version 1 without the IS_COLLAB column, which the helper must open and still
 * store and list recordings in.
 */
package com.valnovio.gsharpaudition.utils;

import android.database.sqlite.SQLiteDatabase;

import com.valnovio.gsharpaudition.models.RecordingSongPair;
import com.valnovio.gsharpaudition.models.SongItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GSharpDatabaseHelperTest {

    /**
     * Inserts song songId titled "Title " plus the id, for example "Title s1", and an amateur
     * recording pointing at it. It returns that recording, whose id the tests pass to every later
     * update.
     */
    private Recording storedRecording(GSharpDatabaseHelper db, String songId) {
        SongItem song = new SongItem();
        song.setId(songId);
        song.setTitle("Title " + songId);
        song.setAlbum("Album");
        song.setArtists(new String[]{"Singer"});
        db.insertSong(song);
        Recording recording = new Recording(true, false);
        recording.setSongId(songId);
        recording.setMode("amateur");
        db.insertRecording(recording);
        return recording;
    }

    @Test
    public void recordingJoinsItsSongOnceItPassesScored() {
        GSharpDatabaseHelper db = new GSharpDatabaseHelper();
        Recording recording = storedRecording(db, "s1");
        // A new recording is not yet listed, and neither is it after being recorded and scored
        // below; only statusSaved makes it appear.
        assertTrue(db.getAllRecordingsWithSongDetails().isEmpty());

        db.updateDuration(recording.id, AppConfig.statusRecorded, "0:42");
        db.updateVocalIdAndScore(recording.id, AppConfig.statusScored, "v9", "87");
        assertTrue(db.getAllRecordingsWithSongDetails().isEmpty());

        db.updateStatus(recording.id, AppConfig.statusSaved);
        ArrayList<RecordingSongPair> pairs = db.getAllRecordingsWithSongDetails();
        assertEquals(1, pairs.size());
        Recording read = pairs.get(0).recordingItem;
        // The score, stored as the string "87", reads back as the int 87.
        assertEquals(87, read.getScore());
        assertEquals("v9", read.vocalId);
        assertEquals("0:42", read.getDuration());
        // The vocal path, creation date and video flag set when the Recording was built must
        // survive the round trip through the table.
        assertEquals(recording.getVocalPath(), read.getVocalPath());
        assertEquals(recording.getCreationDateString(), read.getCreationDateString());
        assertTrue(read.isVideoEnabled());
        assertEquals("Title s1", pairs.get(0).songItem.getTitle());
    }

    @Test
    public void updatesHoldTheirStatusRules() {
        GSharpDatabaseHelper db = new GSharpDatabaseHelper();
        Recording recording = storedRecording(db, "s2");
        // typeCode3 is passed where a status goes, and the recording is still at statusNew
        // afterwards.
        db.updateDuration(recording.id, AppConfig.typeCode3, "1:00");
        assertEquals(AppConfig.statusNew, db.getStatus(recording.id));
        // With statusScored the uri is not stored; with statusUnsaved both the uri and that status
        // are written.
        db.updateFirebaseUri(recording.id, AppConfig.statusScored, "file:/a");
        assertEquals(null, db.getFirebaseUri(recording.id));
        db.updateFirebaseUri(recording.id, AppConfig.statusUnsaved, "file:/a");
        assertEquals("file:/a", db.getFirebaseUri(recording.id));
        assertEquals(AppConfig.statusUnsaved, db.getStatus(recording.id));

        // With only this recording in the table, the row returned is this one, given as strings
        // keyed by column name, so IS_COLLAB reads "0".
        HashMap<String, String> latest = db.getSingleRecordingDetailsById();
        assertEquals(recording.id, latest.get("REC_ID"));
        assertEquals("0", latest.get("IS_COLLAB"));

        // The first delete removes the row and gives true; the second finds no row and gives
        // false.
        assertTrue(db.deleteRecording(recording.id));
        assertFalse(db.deleteRecording(recording.id));
    }

    @Test
    public void anInstallOfVersionOneKeepsItsRecordingsAfterTheUpgrade() {
        // Creates the database file the way an older install left it, before any
        // GSharpDatabaseHelper opens it.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(GSharpDatabaseHelper.gsharpDbName);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 table is the current create statement with IS_COLLAB removed, which works
        // only while that column appears in createRecordTable followed by ", ".
        old.execSQL(GSharpDatabaseHelper.createRecordTable.replace(GSharpDatabaseHelper.TABLE1_VARIABLE_IS_COLLAB + ", ", ""));
        old.setVersion(1);
        // The file is closed so that the helper opens it afresh and meets version 1 with the
        // column missing.
        old.close();

        GSharpDatabaseHelper db = new GSharpDatabaseHelper();
        Recording recording = storedRecording(db, "s3");
        db.updateStatus(recording.id, AppConfig.statusSaved);
        assertEquals(1, db.getAllRecordingsWithSongDetails().size());
    }
}
