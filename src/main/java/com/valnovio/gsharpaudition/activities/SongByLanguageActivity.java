/*
 * Shows one language's songs from the SongPack passed in the "songs" extra. A header reads "TOP"
 * plus the language, a back button closes the screen, and a vertical list shows the songs.
 */
package com.valnovio.gsharpaudition.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.SongListRecyclerAdapter;
import com.valnovio.gsharpaudition.models.SongPack;

/**
 * Lists the songs of one language, the "songs" SongPack extra that the Featured tab's row header
 * sends.
 */
public class SongByLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_language);
        // The extra must hold a SongPack. The title is then built from its language in upper case,
        // so "hindi" shows as "TOP HINDI".
        SongPack songPack = (SongPack) getIntent().getSerializableExtra("songs");

        ((TextView) findViewById(R.id.language_title)).setText("TOP " + songPack.getLanguage().toUpperCase());
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView songsView = (RecyclerView) findViewById(R.id.recyclerView);
        songsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the whole pack and takes its songs from it.
        songsView.setAdapter(new SongListRecyclerAdapter(this, songPack));
    }
}
