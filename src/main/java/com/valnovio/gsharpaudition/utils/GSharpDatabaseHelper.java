/*
 * Stores recordings and songs in a local SQLite database and maps rows to and from Recording and
 * SongItem objects. Each column is declared once as a definition string whose first word is the
 * column name. The create statements concatenate those definitions, and every insert, update and
 * query gets the name back with split(" ")[0]. The methods open the writable database, run one
 * statement or query and close it before returning normally, so no connection is kept between
 * calls. The recording status gates several updates, and only recordings with status above 5 that
 * match a song are listed with song details.
 */
package com.valnovio.gsharpaudition.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valnovio.gsharpaudition.models.RecordingSongPair;
import com.valnovio.gsharpaudition.models.SongItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GSharpDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Template for CREATE TABLE; createRecordTable and createSongTable replace {table_name} and
     * {table_variables} in it.
     */
    static String TABLE1_CREATE_STATEMENT = "create table {table_name}( {table_variables} );";

    /**
     * The code below gets each column name with split(" ")[0], so every definition must begin with
     * the name followed by a space. For example, "id text primary key " yields "id".
     */
    static String TABLE1_VARIABLE_PRIMARY_KEY = "id text primary key ";
    static String TABLE1_VARIABLE_VOCAL_PATH = "vocal_path text  ";
    static String TABLE1_VARIABLE_MIXED_AUDIO_PATH = "mixed_audio_path text";
    static String TABLE1_VARIABLE_MIXED_PATH = "mixed_path text";
    static String TABLE1_VARIABLE_FIREBASE_URI = "firebase_uri text";
    static String TABLE2_VARIABLE_SONG_VIDEO_PATH = "song_video_path text";
    static String TABLE1_VARIABLE_VIDEO_TYPE = "video_type text    ";
    static String TABLE1_VARIABLE_VIDEO_PATH = "video_path text";
    static String TABLE1_VARIABLE_THUMBNAIL_URL = "thumbnail_url text";
    static String TABLE1_VARIABLE_TAGS = "tags text";
    static String TABLE1_VARIABLE_DURATION = "duration text  ";
    /**
     * insertRecording always puts a value for this column, so the default is used only by inserts
     * that omit it.
     */
    static String TABLE1_VARIABLE_CREATION_DATE = "creation_date datetime default current_timestamp";
    static String TABLE1_VARIABLE_MODE = "mode text not null";
    /**
     * Booleans are stored as integers here, and the readers below treat only 1 as true.
     */
    static String TABLE1_VARIABLE_VIDEO_ENABLED = "video_enabled integer  default 0 not null";
    /**
     * A recording keeps -1 until updateVocalIdAndScore writes a score, because insertRecording
     * does not set this column.
     */
    static String TABLE1_VARIABLE_SCORE = "score integer  default -1 not null";
    static String TABLE1_VARIABLE_SONG_ID = "song_id text not null";
    static String TABLE2_VARIABLE_SONG_ALBUM = "song_album text  ";
    static String TABLE2_VARIABLE_SONG_ARTIST = "song_artists text  ";
    /**
     * Both tables name this column song_id. The join qualifies it by table, and because the join
     * makes the two equal, reading song_id from a joined row gives the same value either way.
     */
    static String TABLE2_VARIABLE_SONG_ID = "song_id text primary key ";
    static String TABLE2_VARIABLE_SONG_TITLE = "song_title text  ";
    static String TABLE1_VARIABLE_VOCAL_ID = "vocal_id text";

    static String gsharpTablename1 = "recordings";
    static String gsharpTablename2 = "songs";
    static String TABLE1_VARIABLE_STATUS = "status integer  default 0 not null";
    /**
     * The upgrades to version 3 reuse this text unchanged in ALTER TABLE ADD COLUMN, so it must
     * stay valid in that form.
     */
    static String TABLE1_VARIABLE_IS_COLLAB = "is_collab integer default 0";
    static String gsharpDbName = "gsharp.db";
    /**
     * Raising this runs onUpgrade on existing installs. The steps to 3 add is_collab.
     */
    static int dbVersion = 3;
    static String TABLE1_VARIABLE_SONG_CATEGORY = "song_category text  ";
    /**
     * Expands to "create table recordings( id text primary key , status integer  default 0 not
     * null, ... , creation_date datetime default current_timestamp );", with the columns in the
     * order listed.
     */
    static final String createRecordTable = TABLE1_CREATE_STATEMENT
            .replace("{table_name}", gsharpTablename1)
            .replace("{table_variables}",
                    TABLE1_VARIABLE_PRIMARY_KEY
                            + ", " +
                            TABLE1_VARIABLE_STATUS
                            + ", " +
                            TABLE1_VARIABLE_IS_COLLAB + ", " +
                            TABLE1_VARIABLE_SONG_ID
                            + ", " +
                            TABLE1_VARIABLE_SONG_CATEGORY
                            + ", " +
                            TABLE1_VARIABLE_SCORE
                            + ", " +
                            TABLE1_VARIABLE_VOCAL_ID
                            + ",  " +
                            TABLE1_VARIABLE_DURATION
                            + ", " +
                            TABLE1_VARIABLE_MODE
                            + ", " +
                            TABLE1_VARIABLE_VIDEO_ENABLED
                            + ", " +
                            TABLE1_VARIABLE_VOCAL_PATH
                            + ", " +
                            TABLE1_VARIABLE_VIDEO_PATH
                            + ", " +
                            TABLE1_VARIABLE_MIXED_PATH
                            + ", " +
                            TABLE1_VARIABLE_MIXED_AUDIO_PATH
                            + ", " +
                            TABLE1_VARIABLE_FIREBASE_URI
                            + ", " +
                            TABLE1_VARIABLE_THUMBNAIL_URL
                            + ", " +
                            TABLE1_VARIABLE_TAGS
                            + ",  " +
                            TABLE1_VARIABLE_VIDEO_TYPE
                            + "," +
                            TABLE1_VARIABLE_CREATION_DATE);

    /**
     * The songs table uses song_id as its primary key, so a second insertSong with the same id
     * cannot add another row.
     */
    static final String createSongTable = TABLE1_CREATE_STATEMENT
            .replace("{table_name}", gsharpTablename2)
            .replace("{table_variables}",
                    TABLE2_VARIABLE_SONG_ID
                            + ", " +
                            TABLE2_VARIABLE_SONG_ALBUM
                            + ", " +
                            TABLE2_VARIABLE_SONG_ARTIST
                            + ", " +

                            TABLE2_VARIABLE_SONG_TITLE
                            + ", " +
                            TABLE2_VARIABLE_SONG_VIDEO_PATH
            );

    /**
     * Order matters, because onUpgrade uses oldVersion as an index into this array.
     * Index 0 is recordings and index 1 is songs.
     */
    private static final String[] createStatements = {createRecordTable, createSongTable};

    /**
     * Uses the application-wide context from GSharpApplication, so the helper can be built without
     * passing a Context. The database opens lazily on the first getWritableDatabase call, and that
     * is when onCreate or onUpgrade runs.
     */
    public GSharpDatabaseHelper() {
        super(GSharpApplication.getContext(),
                gsharpDbName,
                null,
                dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        Log.i("DB_GET_REC", "Oncreate");
        // A new install runs every create statement in array order, so recordings is created
        // before songs; onUpgrade does not run then.
        for (int i = 0; i < createStatements.length; i++) {
            Log.i("DB_CREATE_COMMAND", createStatements[i]);
            sqLiteDatabase.execSQL(createStatements[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("DB_GET_REC", "Onupgrade" + oldVersion + "-->" + newVersion);
        // The create statements that the old version lacks run first, then an upgrade from below 3
        // adds is_collab. Example: oldVersion 1 runs createStatements[1] (songs) and adds
        // is_collab; oldVersion 2 runs no create statement, since the array has two entries.
        for (int i = oldVersion; i < createStatements.length; i++) {
            sqLiteDatabase.execSQL(createStatements[i]);
        }
        // The newVersion check keeps the ALTER from running on an upgrade that stops below 3.
        if (oldVersion < 3 && newVersion >= 3) {
            sqLiteDatabase.execSQL("alter table recordings add column " + TABLE1_VARIABLE_IS_COLLAB + " ;");
        }
    }

    public void insertRecording(Recording recording) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Only these eleven columns are written. score, vocal_id, duration, firebase_uri,
        // thumbnail_url, tags, video_type and song_category keep their defaults or NULL.
        values.put(TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0], recording.id);
        values.put(TABLE1_VARIABLE_MIXED_AUDIO_PATH.split(" ")[0], recording.mixedAudioPath);
        values.put(TABLE1_VARIABLE_MIXED_PATH.split(" ")[0], recording.mixedPath);
        // mode and song_id are declared not null, so a null mode or songId means the row is not
        // inserted.
        values.put(TABLE1_VARIABLE_MODE.split(" ")[0], recording.mode);
        values.put(TABLE1_VARIABLE_SONG_ID.split(" ")[0], recording.songId);
        values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], recording.status);
        values.put(TABLE1_VARIABLE_VIDEO_ENABLED.split(" ")[0], recording.videoEnabled);
        values.put(TABLE1_VARIABLE_VIDEO_PATH.split(" ")[0], recording.videoPath);
        values.put(TABLE1_VARIABLE_VOCAL_PATH.split(" ")[0], recording.vocalPath);
        values.put(TABLE1_VARIABLE_CREATION_DATE.split(" ")[0], recording.getCreationDateString());
        values.put(TABLE1_VARIABLE_IS_COLLAB.split(" ")[0], recording.isCollab());

        // db.insert returns -1 instead of throwing when an insert fails, for example on a repeated
        // id; the existing row then stays as it was.
        db.insert(gsharpTablename1,
                null,
                values);
        db.close();
    }

    public boolean deleteRecording(String recId) {
        Log.i("recId", "deleted rec item id = " + recId);
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = db.delete(gsharpTablename1,
                TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + "= ?",
                new String[]{recId});
        db.close();
        // Because id is the primary key, at most one row matches; false means no recording had
        // this id.
        return rowCount > 0;
    }

    public void updateVideoPath(String id, String uri) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TABLE1_VARIABLE_VIDEO_PATH.split(" ")[0], uri);

        // As in the other update methods, an unknown id matches no rows, so nothing is written or
        // inserted.
        db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{id});
        db.close();
    }

    /**
     * Writes any status value. updateDuration, updateFirebaseUri and updateVocalIdAndScore, by
     * contrast, write only for particular statuses.
     */
    public void updateStatus(String id, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], status);
        db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{id});
        db.close();
    }

    /**
     * Writes status and duration only when status equals AppConfig.statusRecorded. For any other status
     * the call does nothing and the duration is not stored.
     */
    public void updateDuration(String id, int status, String duration) {
        if (status == AppConfig.statusRecorded) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], status);
            values.put(TABLE1_VARIABLE_DURATION.split(" ")[0], duration);
            db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{id});
            db.close();
        }
    }

    /**
     * Writes only for statuses at or above AppConfig.statusUnsaved; lower values only log.
     */
    public void updateFirebaseUri(String id, int status, String firebasePath) {
        // Status is written together with the URI, so the call also moves the recording to the
        // given status.
        if (status >= AppConfig.statusUnsaved) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], status);
            values.put(TABLE1_VARIABLE_FIREBASE_URI.split(" ")[0], firebasePath);
            Log.i("dbClass", "successfully update");
            db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{id});
            db.close();

        } else {
            Log.i("dbClass", "not successfully update");
        }
    }
    //below method updates the vocalId and score in the appropriate record

    public void updateVocalIdAndScore(String id, int status, String vocalId, String score) {
        // Writes only when status equals AppConfig.statusScored.
        if (status == AppConfig.statusScored) {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], status);
            values.put(TABLE1_VARIABLE_VOCAL_ID.split(" ")[0], vocalId);
            // score must parse as an int, so "87" is stored as 87. Text such as "87.5" throws
            // NumberFormatException, and no update runs.
            values.put(TABLE1_VARIABLE_SCORE.split(" ")[0], Integer.parseInt(score));
            db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{id});
            db.close();
        }
    }

    public void updateStatusAndMode(Recording recording) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TABLE1_VARIABLE_STATUS.split(" ")[0], recording.status);
        // Only status and mode change; the mode written is the value of getSharingMode(), and
        // every other column keeps its value.
        values.put(TABLE1_VARIABLE_MODE.split(" ")[0], recording.getSharingMode());

        db.update(gsharpTablename1, values, TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] + " = ? ", new String[]{recording.id});
        db.close();
    }

    public void insertSong(SongItem songItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TABLE2_VARIABLE_SONG_ID.split(" ")[0], songItem.getId());
        values.put(TABLE2_VARIABLE_SONG_ALBUM.split(" ")[0], songItem.getAlbum());
        // Artists are stored as the single string from getArtistsString, and
        // getAllRecordingsWithSongDetails restores them with setArtistsString.
        values.put(TABLE2_VARIABLE_SONG_ARTIST.split(" ")[0], songItem.getArtistsString());
        values.put(TABLE2_VARIABLE_SONG_TITLE.split(" ")[0], songItem.getTitle());
        values.put(TABLE2_VARIABLE_SONG_VIDEO_PATH.split(" ")[0], songItem.getVideo_path());
        Log.i("DB_VALUE", values.toString());
        // A song already stored under the same song_id is not replaced; the first row stays.
        try {
            db.insert(gsharpTablename2,
                    null,
                    values);
        } catch (SQLiteConstraintException e) {
            Log.w("DB", "SONG already exists");
        } finally {
            db.close();
        }
    }

    public ArrayList<Recording> getAllRecordings() {
        ArrayList<Recording> recordings = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Each row is read into a JSONObject keyed by column name, with every value taken as a
        // string, and logged with a running counter. A JSONException from put ends that row's
        // column loop early.
        String query = "SELECT * from " + gsharpTablename1;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                JSONObject object = new JSONObject();
                int totalColumn = cursor.getColumnCount();
                for (int j = 0; j < totalColumn; j++) {
                    try {
                        object.put(cursor.getColumnName(j), cursor.getString(j));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                i++;
                try {
                    Log.v("Cursor_Object" + String.valueOf(i), object.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        db.close();
        return recordings;
    }

    public ArrayList<RecordingSongPair> getAllRecordingsWithSongDetails() {
        ArrayList<RecordingSongPair> recordings = new ArrayList<>();
        // The status filter sits in the ON clause, which for an INNER JOIN acts like a WHERE: only
        // recordings with status above 5 that have a matching songs row come back. For example, a
        // recording with status 6 and a stored song is listed, while one with status 5, or with a
        // song_id missing from songs, is not.
        String query = "SELECT * from " + gsharpTablename1 + " INNER JOIN " + gsharpTablename2 + " on " + gsharpTablename1 + "." + TABLE1_VARIABLE_SONG_ID.split(" ")[0]
                + "=" + gsharpTablename2 + "." + TABLE2_VARIABLE_SONG_ID.split(" ")[0] + " and " + gsharpTablename1 + "." + TABLE1_VARIABLE_STATUS.split(" ")[0] + ">5";
        Log.i("QUERY", query);
        Log.i("DB_GET_REC", "Initiating database......");
        // SELECT * over the join returns all columns of both tables, so getColumnIndex below finds
        // recording and song columns by name in the same row.
        SQLiteDatabase db = this.getWritableDatabase();
        Log.i("DB_GET_REC", "Initiating database successful");
        Cursor cursor = db.rawQuery(query, null);
        Log.i("DB_GET_REC", "Cursor size: " + cursor.getCount());
        if (cursor != null) {
            Log.i("DB_GET_REC", "Cursor is not null");
        } else {
            Log.i("DB_GET_REC", "Cursor is null");
        }
        if (cursor.moveToFirst()) {
            int i = 0;

            do {
                JSONObject object = new JSONObject();

                try {
                    Log.i("DB_GET_REC", "Initiating data retrieval");
                    // Any exception while reading columns goes to the catch below. The row is then
                    // skipped, because the pair is added only after all reads succeed.
                    Recording recording = new Recording(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0])));
                    Log.i("DB_GET_REC", "Retrieving data");
                    recording.setStatus(cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_STATUS.split(" ")[0])));
                    recording.setSongId(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_SONG_ID.split(" ")[0])));
                    recording.setScore(cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_SCORE.split(" ")[0])));
                    recording.setVocalId(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_VOCAL_ID.split(" ")[0])));
                    recording.setDuration(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_DURATION.split(" ")[0])));
                    recording.setMode(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_MODE.split(" ")[0])));
                    // Integer flags become booleans by comparison with 1, so 0 or any other value
                    // reads as false.
                    recording.setVideoEnabled(cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_VIDEO_ENABLED.split(" ")[0])) == 1);
                    recording.setVocalPath(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_VOCAL_PATH.split(" ")[0])));
                    recording.setVideoPath(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_VIDEO_PATH.split(" ")[0])));
                    recording.setMixedPath(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_MIXED_PATH.split(" ")[0])));
                    recording.setMixedAudioPath(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_MIXED_AUDIO_PATH.split(" ")[0])));
                    // creation_date comes back as the stored text and is passed to
                    // setCretionDateString unchanged.
                    recording.setCretionDateString(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_CREATION_DATE.split(" ")[0])));
                    recording.setFirebaseUri(cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_FIREBASE_URI.split(" ")[0])));
                    recording.setCollab(cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_IS_COLLAB.split(" ")[0])) == 1);
                    SongItem songItem = new SongItem();
                    songItem.setVideo_path(cursor.getString(cursor.getColumnIndex(TABLE2_VARIABLE_SONG_VIDEO_PATH.split(" ")[0])));
                    songItem.setAlbum(cursor.getString(cursor.getColumnIndex(TABLE2_VARIABLE_SONG_ALBUM.split(" ")[0])));
                    songItem.setArtistsString(cursor.getString(cursor.getColumnIndex(TABLE2_VARIABLE_SONG_ARTIST.split(" ")[0])));
                    songItem.setTitle(cursor.getString(cursor.getColumnIndex(TABLE2_VARIABLE_SONG_TITLE.split(" ")[0])));

                    RecordingSongPair pair = new RecordingSongPair(recording,
                            songItem);
                    recordings.add(pair);

                    object = new JSONObject();
                    int totalColumn = cursor.getColumnCount();
                    // This JSON copy of the row only feeds the log line below.
                    for (int j = 0; j < totalColumn; j++) {
                        object.put(cursor.getColumnName(j), cursor.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                i++;
                try {
                    Log.v("Cursor_Object" + String.valueOf(i), object.toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        db.close();
        return recordings;
    }

    public String getFirebaseUri(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY = "SELECT " + TABLE1_VARIABLE_FIREBASE_URI.split(" ")[0] +
                " from " + gsharpTablename1 + " WHERE " +
                TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] +
                " = ?";
        Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(id)});
        // Stays null when no row has this id, so a missing recording and one whose firebase_uri is
        // NULL both give null.
        String firebaseUri = null;
        if (cursor.moveToFirst()) {
            firebaseUri = cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_FIREBASE_URI.split(" ")[0]));
        }
        cursor.close();
        db.close();
        return firebaseUri;
    }

    public int getStatus(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY = "SELECT " + TABLE1_VARIABLE_STATUS.split(" ")[0] +
                " from " + gsharpTablename1 + " WHERE " +
                TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0] +
                " = ?";
        Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(id)});
        // Returns 0 when no row matches, which is also the column default, so a missing id looks
        // like a recording at status 0.
        int status = 0;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_STATUS.split(" ")[0]));
        }
        cursor.close();
        db.close();
        return status;
    }

/****
 *
 * @return hashmap containing the :-
 * 1.rec_id
 * 2.vocal_id
 * 3.song_id
 * 4.is_collab
 * 5.video path
 * of the most recently recorded record
 */
    public HashMap<String,String> getSingleRecordingDetailsById() {
        HashMap<String,String> hashMap=new HashMap<>();
        // The subquery finds the latest creation_date, and rows equal to it are selected; on a tie
        // only the first row the cursor returns is read. An empty table, or one where every
        // creation_date is NULL, gives no row and so an empty map.
        String QUERY = "select * from recordings where creation_date = (select MAX(creation_date) from recordings)";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(QUERY, null);

        if (cursor.moveToFirst()) {
            String rec_id=cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_PRIMARY_KEY.split(" ")[0]));
            String vocal_id=cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_VOCAL_ID.split(" ")[0]));
            String song_id=cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_SONG_ID.split(" ")[0]));
            // is_collab is returned as text through String.valueOf, so a stored 1 becomes "1".
            int is_collab=cursor.getInt(cursor.getColumnIndex(TABLE1_VARIABLE_IS_COLLAB.split(" ")[0]));
            String url=cursor.getString(cursor.getColumnIndex(TABLE1_VARIABLE_VIDEO_PATH.split(" ")[0]));
            hashMap.put("REC_ID",rec_id);
            hashMap.put("VOCAL_ID",vocal_id);
            hashMap.put("SONG_ID",song_id);
            hashMap.put("IS_COLLAB",String.valueOf(is_collab));
            hashMap.put("FILE_PATH",url);
        }
        cursor.close();
        db.close();
        return hashMap;
    }
}
