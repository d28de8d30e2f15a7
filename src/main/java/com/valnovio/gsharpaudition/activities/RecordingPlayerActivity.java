/*
 * Plays one recorded vocal mix in a VideoView, from a saved .wav under the app's files directory
 * when one exists or else from a mixing URL built from the song, vocal and registration ids.
 * onCreate reads the launching intent's extras, wires its own controls (play/pause, a 5-second
 * rewind, a 10-second skip and a seek bar counted in seconds) and loads the song thumbnail on a
 * background task. A handler loop started in onCreate moves the seek bar and the time label once a
 * second until onDestroy removes it. When the signed-in user's id equals regId, the download and
 * analysis buttons are shown. The download button starts a task and pulses its background colour
 * until the task's callback arrives. Playback starts as soon as the player is prepared, and the
 * screen closes when playback completes.
 */
package com.valnovio.gsharpaudition.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.tasks.VocalDownloadTask;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class RecordingPlayerActivity extends Activity {
    MediaController mediaController;
    ImageButton playButton, fastForwardButton, rewindButton;
    ImageView downloadButton, analysisButton;
    TextView currentTimeView, durationView;
    SeekBar seekBar;
    /**
     * Filled from the launching intent's extras in onCreate, except skillLevel, which is fixed
     * there; regId, songId and vocalId also name the local .wav and go into the stream URL.
     */
    private String score, singerName, title, album, songId, regId, vocalId, skillLevel, time;
    private ArrayList<String> artists;
    URL thumbnailUrl = null;
    Bitmap thumbnail;
    private ValueAnimator colorAnimator;

    /**
     * Set to true in onPrepared once the player has loaded the recording.
     */
    boolean prepared = false;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_player_new);

        Intent intent = getIntent();
        // getExtras() must return a bundle here; a key that is absent gives a null string rather
        // than an error.
        vocalId = intent.getExtras().getString("vocal_id");
        songId = intent.getExtras().getString("song_id");
        regId = intent.getExtras().getString("reg_id");
        singerName = intent.getExtras().getString("name");
        time = intent.getExtras().getString("time");
        album = intent.getExtras().getString("album");
        score = intent.getExtras().getString("score");
        title = intent.getExtras().getString("title");
        artists = intent.getStringArrayListExtra("song_artists");
        skillLevel = "amateur";

        // Joins the artist names with " , " between them but not after the last one, so ["A", "B",
        // "C"] gives "A , B , C", one name gives just that name, and a null or empty list gives
        // "".
        String artistsConcat = "";
        if (artists != null) {
            for (int i = 0; i < artists.size(); i++) {
                if (i < artists.size() - 1) {
                    artistsConcat = artistsConcat + artists.get(i) + " , ";
                } else {
                    artistsConcat = artistsConcat + artists.get(i);
                }
            }
        }

        final VideoView videoView = (VideoView) findViewById(R.id.VideoView);
        // Only used when isDownloaded() finds no local copy.
        String url = AppConfig.mixingUrl(songId, vocalId, regId);

        playButton = (ImageButton) findViewById(R.id.playButton);
        fastForwardButton = (ImageButton) findViewById(R.id.fastforward_button);
        rewindButton = (ImageButton) findViewById(R.id.rewind_button);
        downloadButton = (ImageView)findViewById(R.id.download_recording);
        analysisButton = (ImageView)findViewById(R.id.goto_analysis_screen);

        currentTimeView = (TextView) findViewById(R.id.textViewCurDur);
        durationView = (TextView) findViewById(R.id.textViewMaxDur);

        final String iconUrl = AppConfig.songIconUrl(songId, "true");

        //Animation for download button
        final int colorStart = getResources().getColor(R.color.colorAccent);
        final int colorEnd = getResources().getColor(R.color.colorNavDrawer);

        // ArgbEvaluator blends each colour channel separately, so every step is a real colour
        // between the two; one cycle lasts a second and repeats until end() is called in the
        // download callback.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorStart,colorEnd);
        colorAnimator.setDuration(1000);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                downloadButton.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // Only the owner of the recording gets the download and analysis buttons; for anyone else
        // they keep the visibility the layout gives them.
        if(PrefsManager.getInstance(this).getGisID().equals(regId)){
            downloadButton.setVisibility(View.VISIBLE);

            //Self recording
            analysisButton.setVisibility(View.VISIBLE);
            analysisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(RecordingPlayerActivity.this, "Feature will be available soon!!", Toast.LENGTH_LONG).show();
                }
            });
        }

        // The image is fetched off the UI thread; if the URL or the stream fails, thumbnail stays
        // null and onPostExecute sets a null bitmap.
        AsyncTask<Void, Void, Void> thumbnailLoader = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    RecordingPlayerActivity.this.thumbnailUrl = new URL(iconUrl);
                    InputStream iconStream = RecordingPlayerActivity.this.thumbnailUrl.openConnection().getInputStream();
                    thumbnail = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                } catch (MalformedURLException exception) {
                    exception.printStackTrace();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ((ImageView) findViewById(R.id.videoThumbnail)).setImageBitmap(thumbnail);
            }
        };
        thumbnailLoader.execute();

        ((TextView) findViewById(R.id.textViewAlbum)).setText(album);
        ((TextView) findViewById(R.id.textViewScore)).setText("Score: " + score);
        ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        ((TextView) findViewById(R.id.textViewSingerName)).setText(singerName);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        handler = new Handler();

        //Listener for UI updates
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(videoView != null){
                    int currentPosition = videoView.getCurrentPosition()/1000;
                    seekBar.setProgress(currentPosition);
                    currentTimeView.setText(formatTime(currentPosition));
                }
                if( videoView != null )
                    handler.postDelayed(this, 1000);
            }
        });

        // A saved copy is preferred over streaming.
        if (isDownloaded()) {
            videoView.setVideoURI(Uri.parse("file://" + getFilePath()));
        } else {
            videoView.setVideoPath(url);
        }

        mediaController = new MediaController(this);
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RecordingPlayerActivity.this.finish();
                    handled = true;
                }
                return handled;
            }
        });
        // show(0) keeps the media controller up with no timeout. The seek bar's maximum is the
        // duration in whole seconds, matching the seconds the update loop and scrubber use.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                mediaController.show(0);
                prepared = true;
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                seekBar.setMax(videoView.getDuration() / 1000);
                durationView.setText(formatTime(videoView.getDuration() / 1000));

                //SeekBar buffering update
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    // For 40 percent buffered of a 200-second clip the secondary bar reaches 40 *
                    // 200 / 100 = 80; multiplying before dividing keeps integer division from
                    // dropping the result to zero.
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                        // percent is a percentage and the bar counts seconds.
                        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
                    }
                });
            }
        });
        // The screen closes by itself when the recording finishes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

        // Progress is in seconds; the player only seeks when the user lets go of the scrubber,
        // while touch start and release update the time label.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //Scrubber changing
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            //Scrubber start
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                currentTimeView.setText(formatTime(seekBar.getProgress()));
            }

            //Scrubber stop
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentTimeView.setText(formatTime(seekBar.getProgress()));
                // The bar counts seconds but seekTo takes milliseconds.
                videoView.seekTo(seekBar.getProgress() * 1000);
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back 5000 ms from the current position.
                videoView.seekTo(videoView.getCurrentPosition() - 5000);
            }
        });
        fastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward 10000 ms from the current position.
                videoView.seekTo(videoView.getCurrentPosition() + 10000);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon always shows the action the next tap will take: pause while playing,
                // play while paused.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                } else {
                    videoView.start();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                }
            }
        });

        //Download button setup
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again at click time, so a recording already saved is not
                // fetched twice.
                if (!isDownloaded()) {
                    // The task gets this screen's intent, which carries the ids read in onCreate;
                    // a null object in the callback means the download failed. The colour pulse is
                    // started right after the task is launched and stopped in the callback.
                    new VocalDownloadTask(RecordingPlayerActivity.this, getIntent(), new JsonCallback() {
                        @Override
                        public void onJson(JSONObject object) {
                            colorAnimator.end();
                            if (object == null) {
                                Toast.makeText(RecordingPlayerActivity.this, "Files couldn't be downloaded", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RecordingPlayerActivity.this, "Downloading mixed vocals is successful.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).runIfOnline();
                    colorAnimator.start();
                } else {
                    Toast.makeText(RecordingPlayerActivity.this, "The file is already downloaded!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Turns a count of seconds into "h:mm:ss" when it reaches an hour and "mm:ss" otherwise; 3725
     * gives "1:02:05" and 125 gives "02:05".
     */
    String formatTime(long seconds) {
        String timeString = "";
        long secondsRemaining;

        if (seconds / 3600 != 0) {
            long hours = seconds / 3600;
            secondsRemaining = seconds % 3600;

            long minutes = secondsRemaining / 60;
            // seconds % 60 equals (seconds % 3600) % 60 because 3600 is a multiple of 60.
            secondsRemaining = seconds % 60;
            timeString = String.format("%d:%02d:%02d", hours, minutes, secondsRemaining);
        } else {
            long minutes = seconds / 60;
            secondsRemaining = seconds % 60;
            timeString = String.format("%02d:%02d", minutes, secondsRemaining);
        }
        return timeString;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The once-a-second seek bar update stops with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Looks for filesDir/appFolder/recordingsFolder/regId_songId_vocalId.wav; getFilePath builds
     * the same path, so the two must change together.
     */
    public boolean isDownloaded() {
        String filesDir = getFilesDir().getAbsolutePath();
        File file = new File(filesDir, AppConfig.appFolder + "/" + AppConfig.recordingsFolder + "/" + regId + "_" + songId + "_" + vocalId + ".wav");
        return file.exists();
    }

    /**
     * Gives the absolute path of the same file isDownloaded checks, whether or not it exists yet.
     */
    public String getFilePath() {
        String filesDir = getFilesDir().getAbsolutePath();
        File file = new File(filesDir, AppConfig.appFolder + "/" + AppConfig.recordingsFolder + "/" + regId + "_" + songId + "_" + vocalId + ".wav");
        return file.getAbsolutePath();
    }
}
