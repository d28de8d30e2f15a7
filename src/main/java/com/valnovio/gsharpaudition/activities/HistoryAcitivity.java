/*
 * Lists songs from a SongListTask in the history list view and, when a row is tapped, loads that
 * song's lyrics with a LyricsTask before opening ListenYoutubeActivity with the song's fields and
 * the parsed lyrics. The flow matches the favourites screen, with the same two string arguments
 * passed to SongListTask. The row click listener is attached inside the list callback, so taps
 * take effect only once the list has loaded.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.SongListAdapter;
import com.valnovio.gsharpaudition.callbacks.ItemCallback;
import com.valnovio.gsharpaudition.callbacks.StringCallback;
import com.valnovio.gsharpaudition.tasks.LyricsTask;
import com.valnovio.gsharpaudition.tasks.NetworkTask;
import com.valnovio.gsharpaudition.tasks.SongListTask;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;
import com.valnovio.gsharpaudition.utils.SongInfo;
import com.valnovio.gsharpaudition.utils.SongList;

public class HistoryAcitivity extends AppCompatActivity {

    /**
     * Replaced each time the list callback runs; row taps read songs from it by position.
     */
    public SongListAdapter historyAdapter;
    public ListView historyListView;
    public SongList historyList;
    private NetworkTask songsRequest;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        historyList = new SongList();

        historyListView = (ListView) findViewById(R.id.listViewHistory);


        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started once at the end of onCreate; the callback needs historyListView, which is found
        // before this point.
        songsRequest =
                new SongListTask
                        (
                                HistoryAcitivity.this,
                                "0",
                                "20",
                                new ItemCallback() {
                                    @Override
                                    public void onItem(SongList list) {
                                        historyAdapter = new SongListAdapter(HistoryAcitivity.this, list);
                                        historyListView.setAdapter(historyAdapter);

                                        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Final so the lyrics callback can read the tapped
                                                // song's fields when its reply arrives.
                                                final SongInfo song = historyAdapter.getSong(position);
                                                NetworkTask lyricsRequest = new LyricsTask(HistoryAcitivity.this, song.songId, new StringCallback() {
                                                    @Override
                                                    public void onString(String result) {
                                                        // The raw lyrics text becomes a LyricsData sent as
                                                        // an extra, so putExtra accepts it only as a
                                                        // Serializable or Parcelable value.
                                                        LyricsData lyrics = new LyricsFromFile().LyricsObj(result);
                                                        Intent intent = new Intent(HistoryAcitivity.this, ListenYoutubeActivity.class);
                                                        intent.putExtra("video_path", song.videoPath);
                                                        intent.putExtra("song_id", song.songId);
                                                        intent.putStringArrayListExtra("song_artists", song.songArtists);
                                                        intent.putExtra("song_title", song.songTitle);
                                                        intent.putExtra("sung_count", "sung_count");
                                                        intent.putExtra("album", song.album);
                                                        intent.putExtra("lyricsObj", lyrics);
                                                        startActivity(intent);
                                                    }
                                                });
                                                // Each tap starts its own request, so repeated taps
                                                // before a reply open the player once per reply.
                                                lyricsRequest.runIfOnline();
                                            }
                                        });
                                    }
                                }
                        );
        songsRequest.runIfOnline();
    }
}
