/*
 * Lists songs from a SongListTask and opens the player screen for a tapped song. The list request
 * runs at creation; its callback builds the adapter and the item handler. A tap starts a
 * LyricsTask whose JSON result is parsed into LyricsData and sent, with the song's metadata, to
 * ListenYoutubeActivity. currentTask always holds the most recent request.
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

public class DownloadsActivity extends BaseActivity {

    public ListView listView;
    public SongList songList;
    private ImageView backButton;
    public SongListAdapter adapter;
    /**
     * Replaced by the lyrics request on each tap, so only the latest task is kept.
     */
    private NetworkTask currentTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        backButton = (ImageView) this.findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        songList = new SongList();


        listView = (ListView) findViewById(R.id.listViewDownloads);

        currentTask = new SongListTask(this, "0", "20", new ItemCallback() {
            @Override
            public void onItem(SongList songList) {
                // The adapter uses the list passed to this callback, whose parameter shadows the
                // field, so the songList field stays the empty list created in onCreate.
                adapter = new SongListAdapter(DownloadsActivity.this, songList);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Declared final so the lyrics callback below can read the tapped song.
                        final SongInfo song = adapter.getSong(position);

                        currentTask = new LyricsTask(DownloadsActivity.this, song.songId, new StringCallback() {
                            @Override
                            public void onString(String incomingJsonString) {
                                // Parses the JSON into LyricsData, which is passed on as the
                                // lyricsObj extra.
                                LyricsData lyricsData = (new LyricsFromFile()).LyricsObj(incomingJsonString);

                                Intent intent = new Intent(DownloadsActivity.this, ListenYoutubeActivity.class);

                                // The collab_video_path extra carries the song's reserved field.
                                intent.putExtra("video_path",song.videoPath);
                                intent.putExtra("collab_video_path",song.reserved);
                                intent.putExtra("song_id",song.songId);
                                intent.putStringArrayListExtra("song_artists",song.songArtists);
                                intent.putExtra("song_title",song.songTitle);
                                intent.putExtra("sung_count","sung_count");
                                intent.putExtra("album",song.album);
                                intent.putExtra("lyricsObj", lyricsData);

                                startActivity(intent);
                            }
                        });
                        currentTask.runIfOnline();
                    }
                });
            }
        });
        currentTask.runIfOnline();
    }
}
