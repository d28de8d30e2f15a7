/*
 * Plays a song before an audition: either a YouTube video cued by ID or, when a collab video path
 * is given, a local or remote video in a SurfaceView driven by MediaPlayer and a
 * MediaControllerView. onCreate reads the song details from the launching intent, fills in the
 * title, artists, album and lyrics list, and wires the two launch buttons. The MediaPlayer is
 * created in surfaceCreated, started in onPrepared, released in onPause and onDestroy, and made
 * again in onResume if the surface survived. Both buttons set launchCollab and then run the
 * camera/microphone permission check, and startAudition reads that flag directly or after the
 * permission result arrives.
 */
package com.valnovio.gsharpaudition.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.LyricsAdapter;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.MediaControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenYoutubeActivity extends YouTubePlayerBaseActivity
        implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaControllerView.PlayerControl {

    ToggleButton notesToggle;
    ToggleButton favouritesToggle;
    TextView lyricsTextView;
    FrameLayout videoFrame;
    private SurfaceView videoSurface;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    MediaControllerView mediaController;
    /**
     * videoPath is the YouTube video ID that gets cued, and it is forwarded unchanged to the
     * audition screen.
     */
    String videoPath,songId,songTitle, sungCount;
    String videoUrl;
    private String album;
    Typeface typeface;
    TextView mediaTitleView, mediaArtistView;
    private TextView albumView;
    Button startAuditionButton, collabLaunchButton;
    ListView lyricsList;
    LyricsData lyricsObj;
    ArrayList<String> songArtists, collabVideoArtists;
    String collabVideoPath;
    public LyricsAdapter lyricsAdapter;
    /**
     * True only for a non-null, non-empty collab path; it chooses the SurfaceView player over the
     * YouTube view.
     */
    private boolean hasCollabVideo = false;
    /**
     * Set by whichever launch button was pressed, before the permission check, so that
     * startAudition takes the right branch even when it runs later from
     * onRequestPermissionsResult.
     */
    boolean launchCollab = false;

    /**
     * Kept so that the collab branch of startAudition can forward every extra this screen
     * received.
     */
    Intent intent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtubeplayer_view);
        lyricsTextView = (TextView) findViewById(R.id.textlyrics);
        notesToggle = (ToggleButton) findViewById(R.id.NotesOnOffToggle);
        favouritesToggle = (ToggleButton) findViewById(R.id.addtoFavouritesBtn);
        videoFrame = (FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout);
        YouTubePlayerView ytPlayer = (YouTubePlayerView) findViewById(R.id.youtube_view);
        progressBar = (ProgressBar) findViewById(R.id.progressVideoMerge);
        collabLaunchButton = (Button) findViewById(R.id.buttonLaunchCollab);

        videoSurface = (SurfaceView) findViewById(R.id.surface_video_watch);
        surfaceHolder = videoSurface.getHolder();
        // This activity is the surface callback, so the MediaPlayer is built only once the surface
        // exists.
        surfaceHolder.addCallback(this);

        typeface = Typeface.createFromAsset(getAssets(), "exprswy_free.ttf");



        //Extract data from intent
        intent = getIntent();
        // These calls assume the launching intent carries extras; getExtras() on an intent without
        // extras returns null.
        videoPath = intent.getExtras().getString("video_path");
        songId = intent.getExtras().getString("song_id");
        album = intent.getExtras().getString("album");
        songArtists = intent.getStringArrayListExtra("song_artists");
        collabVideoArtists = intent.getStringArrayListExtra("collab_video_artists");
        collabVideoPath = intent.getExtras().getString("collab_video_path");

        Log.i("collab_video_path", "colabpathInListenYoutubeActivity = " + collabVideoPath);

        if (collabVideoPath != null && !collabVideoPath.equals("")) {
            hasCollabVideo = true;
        }
        mediaController = new MediaControllerView(this);

        songTitle = intent.getExtras().getString("song_title");
        sungCount = intent.getExtras().getString("sung_count");

        lyricsObj = (LyricsData) intent.getExtras().getSerializable("lyricsObj");

        // The collab case hides the YouTube view and shows the surface frame and collab button. A
        // file named songId.mp4 in the karaoke directory is used when present; otherwise the
        // collab path from the intent is used. In every other case the YouTube player is
        // initialised with this activity as its listener.
        if (hasCollabVideo) {
            ytPlayer.setVisibility(View.GONE);

            File videoFile = null;
            if (songId != null) {
                Log.i("urlOfColabVideoPath", "songId checking");
                videoFile = new File(AppConfig.getKaraokeVideoDirectory(), songId + ".mp4");
            }
            if (videoFile != null && videoFile.exists()) {
                videoUrl = videoFile.getAbsolutePath();
                Log.i("urlOfColabVideoPath", "collab video's absolute path is: " + videoUrl);
                Log.i("urlOfColabVideoPath", "sd card");
            } else {
                Log.i("urlOfColabVideoPath", "from firebase");
                videoUrl = collabVideoPath;
            }

            videoFrame.setVisibility(View.VISIBLE);
            collabLaunchButton.setVisibility(View.VISIBLE);

        } else
            ytPlayer.initialize("YOUR_YOUTUBE_API_KEY", this);
        Log.i("urlOfColabVideoPath", "url for collab video is: " + videoUrl);



        lyricsList = (ListView) findViewById(R.id.lyrics_list);
        mediaTitleView = (TextView) findViewById(R.id.media_title);
        startAuditionButton = (Button) findViewById(R.id.buttonLaunchAudition);
        albumView = (TextView) findViewById(R.id.media_album);
        mediaArtistView = (TextView) findViewById(R.id.media_artist);
        startAuditionButton.setTypeface(typeface);
        collabLaunchButton.setTypeface(typeface);
        mediaTitleView.setText(songTitle);

        // Joins the artist names with " , " between them; for example ["A", "B", "C"] gives "A , B
        // , C", and an empty list gives "Singers: ".
        String songArtistsString = "";
        for (int i = 0; i < songArtists.size(); i++) {
            if (i < songArtists.size() - 1)
                songArtistsString += songArtists.get(i) + " , ";
            else songArtistsString += songArtists.get(i);
        }
        mediaArtistView.setText("Singers: " + songArtistsString);
        albumView.setText("Album: "+ album);

        lyricsAdapter = new LyricsAdapter(this,lyricsObj);
        lyricsList.setAdapter(lyricsAdapter);

        startAuditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCollab = false;
                checkAuditionPermissions();
            }
        });

        // The notes toggle only changes the heading text; the adapter and the list stay the same.
        notesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    lyricsTextView.setText("Notes");
                }else{
                    lyricsTextView.setText("Lyrics");
                }
            }
        });

        // The favourites toggle only shows a toast and does not store anything.
        favouritesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String toastText;

                if (isChecked) {
                toastText = "Added to your favourites";
                }else{
                    toastText= "Removed from your favourites";
                }
                Toast.makeText(ListenYoutubeActivity.this, toastText, Toast.LENGTH_LONG).show();
            }
        });

        collabLaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCollab = true;
                checkAuditionPermissions();
            }
        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // A restored player keeps its own state, so the video is cued only on a fresh start.
        // cueVideo loads the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoPath);
        }

    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /**
     * Marks the surface alive and prepares a new player on it. The map is passed to setDataSource
     * as request headers for a network source. prepareAsync returns at once, and playback starts
     * in onPrepared. If setDataSource throws IOException, the exception is only printed, the
     * player is never prepared, and the progress bar stays visible.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surfaceAlive = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Accept-Ranges", "bytes");
            headerMap.put("Status", "206");
            headerMap.put("Cache-control", "no-cache");

            Uri uri = Uri.parse(videoUrl);
            mediaPlayer.setDataSource(this, uri, headerMap);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The surface is resized before playback, because the video's width and height are only
        // known once preparation has finished.
        adjustVideoAspect();
        progressBar.setVisibility(View.GONE);
        // The controller gets this activity as its player only here, so its calls come after the
        // player is prepared.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView((FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout));
        mediaPlayer.start();
        mediaController.show(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    // A surface that stays alive through a pause gets no new surfaceCreated, so onResume makes
    // the player again for it.
    private boolean surfaceAlive = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The player is rebuilt only when the surface is still alive and the player was released,
        // which avoids a second player on top of one made by surfaceCreated.
        if (surfaceAlive && mediaPlayer == null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Nulling the field after release lets onResume and getCurrentPosition detect that no player
     * exists.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Keeps the surface height from its layout and sets the width to height times the video's
     * aspect ratio; for example a 1280x720 video in a 400-pixel-high surface gives 1.777… × 400,
     * which is 711 after truncation.
     */
    private void adjustVideoAspect() {

        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        float videoProportion = videoWidth / videoHeight;


        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();


        params.width = (int) (videoProportion * params.height);
        videoSurface.setLayoutParams(params);
    }


    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stopPlayback() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Any exception, including a null or released player, is printed and 0 is returned.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            if (mediaPlayer != null)
                currentPosition = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    /**
     * Reports false when querying the player throws.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            playing = mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }

    /**
     * The controller is told there is no buffering progress, that pausing is allowed, and that
     * seeking in either direction is not.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void getAudioSessionId() {

    }

    /**
     * Starts the audition at once when the microphone and camera are already granted. Otherwise it
     * requests only the missing ones under code 12, and startAudition then runs from
     * onRequestPermissionsResult once every one is granted.
     */
    private boolean checkAuditionPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };

        List<String> permissionsToCheck = new ArrayList<>();
        for (String permission : permissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsToCheck.add(permission);
            }
        }
        if (!permissionsToCheck.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToCheck.toArray(new String[permissionsToCheck.size()]), 12);
            return false;
        }
        else {
            startAudition();
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // Any refused permission returns early, before the superclass call, and the
                // audition does not start. An interrupted request gives empty arrays.
                if (grantResults.length == 0) {
                    return;
                }
                // The loop walks from the last permission to the first, so the toast names the
                // last refused permission in request order.
                for(int i = permissions.length - 1; i >= 0; i--){
                    if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                        //Exit immediately.
                        Toast.makeText(this, "Required permission '"+permissions[i]+"' not granted, exiting", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                //If we get here, all permissions are granted. Safely start the Audition activity.
                startAudition();

            }
        }
        // Reached only for other request codes or after startAudition has run; every refusal and
        // every empty result returns before this line.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Opens one of two audition screens depending on launchCollab. The solo screen gets a new
     * intent carrying the lyrics, song fields and isCollab false. The collab screen receives the
     * incoming intent, retargeted with all its original extras. The local intent in the first
     * branch hides the field, so the field is used only by the collab branch.
     */
    public void startAudition( ) {



        if (!launchCollab) {
            Intent intent = new Intent(this, StartAuditionActivityNew.class);

            intent.putExtra("lyricsObj", lyricsObj);

            intent.putExtra("video_path", videoPath);
            intent.putExtra("song_id", songId);
            intent.putStringArrayListExtra("song_artists", songArtists);
            intent.putExtra("song_title", songTitle);
            intent.putExtra("sung_count", sungCount);
            intent.putExtra("song_album", album);
            intent.putExtra("isCollab", false);

            startActivity(intent);

        } else {

            //Start AuditionActivity, which displays uploaded collab video
            intent.setClass(this, AuditionActivity.class);
            startActivity(intent);
        }


    }
}
