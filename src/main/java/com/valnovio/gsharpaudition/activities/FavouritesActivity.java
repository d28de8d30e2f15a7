/*
 * Shows a list of songs fetched from the server and, when one is tapped, fetches that song's
 * lyrics and opens ListenYoutubeActivity with the song's details and the parsed lyrics. onCreate
 * starts a SongListTask whose callback builds the adapter and only then attaches the row click
 * listener, so rows respond only after the list has arrived. Each tap starts its own LyricsTask,
 * and the player screen opens from that task's callback.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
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

public class FavouritesActivity extends BaseActivity {

    /**
     * Replaced by a new adapter each time the list callback runs; the row click handler reads
     * songs from it by position.
     */
    public SongListAdapter songAdapter;
    public ListView songListView;
    public SongList songList;
    private NetworkTask songsRequest;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        songList = new SongList();

        backButton = (ImageView)findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        songListView = (ListView) findViewById(R.id.listViewFavourites);
        // Started once, at the end of onCreate, after songListView has been found, because the
        // callback sets the adapter on it.
        songsRequest =
                new SongListTask
                        (
                                FavouritesActivity.this,
                                "0",
                                "20",
                                new ItemCallback() {
                                    @Override
                                    public void onItem(SongList list) {
                                        songAdapter = new SongListAdapter(FavouritesActivity.this, list);
                                        songListView.setAdapter(songAdapter);

                                        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Declared final so the nested lyrics callback can
                                                // read the tapped song when its reply comes back.
                                                final SongInfo song = songAdapter.getSong(position);
                                                NetworkTask lyricsRequest = new LyricsTask(FavouritesActivity.this, song.songId, new StringCallback() {
                                                    @Override
                                                    public void onString(String result) {
                                                        // The raw lyrics string becomes a LyricsData that
                                                        // goes to the next screen as an extra, so putExtra
                                                        // accepts it only as a Serializable or Parcelable
                                                        // value.
                                                        LyricsData lyrics = new LyricsFromFile().LyricsObj(result);
                                                        Intent intent = new Intent(FavouritesActivity.this, ListenYoutubeActivity.class);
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
                                                // A second tap before the first reply arrives starts
                                                // another request, and each reply opens its own
                                                // player screen.
                                                lyricsRequest.runIfOnline();
                                            }
                                        });
                                    }
                                }
                        );
        songsRequest.runIfOnline();
    }

}
