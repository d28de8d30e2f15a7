/*
 * Shows the stored recordings, each paired with its song details from the local database, in a
 * vertical RecyclerView, or reveals a "no recordings" label when there are none. The last created
 * instance is kept in a static field, which onDestroy clears only if it still points to that same
 * instance. When any screen started from here returns a result, the adapter is cleared and the
 * list is read from the database again.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.MyRecordingsAdapter;
import com.valnovio.gsharpaudition.models.RecordingSongPair;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.SongList;

import java.util.ArrayList;

public class RecordingsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it holds null after this screen has ended.
     */
    public static Activity activity;
    public RecyclerView recyclerView;
    public MyRecordingsAdapter adapter;
    public SongList songList;

    private ArrayList<RecordingSongPair> recordings;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_recordings);

        songList = new SongList();
        backButton = (ImageView) findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewRecordings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );
        recyclerView.setLayoutManager(linearLayoutManager);

        // Logs the signed-in user's id before the recordings are read.
        Log.i("DB_GET_REC", "Reg id :- " + PrefsManager.getInstance(RecordingsActivity.this).getGisID());
        loadRecordings();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field lets go of a screen that has ended.
        if (activity == this)
            activity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("activityBackResult","submitted");
        // Any request code or result code triggers the reload, not only a specific one.
        adapter.clear();
        loadRecordings();
    }

    /**
     * Reads every recording again and builds a new adapter on each call; when the list is empty no
     * adapter is set and the empty label is made visible.
     */
    public void loadRecordings() {
        recordings = new GSharpDatabaseHelper().getAllRecordingsWithSongDetails();
        Log.i("DB_GET_REC","Size of :- "+ String.valueOf(recordings.size()));
        if (recordings.size() != 0) {
            adapter = new MyRecordingsAdapter(RecordingsActivity.this, recordings);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
        } else {
            TextView textNoRecordings = (TextView) findViewById(R.id.textViewNoRecordings);
            textNoRecordings.setVisibility(View.VISIBLE);
        }
    }
}
