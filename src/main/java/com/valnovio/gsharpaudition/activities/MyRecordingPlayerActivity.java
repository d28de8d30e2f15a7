/*
 * Plays back one saved recording and offers save, delete and submit actions that depend on the
 * recording's status. Video is streamed into a VideoView from the recording's stored URI, and
 * audio plays through a MediaPlayer reading the mixed file. onCreate reads the RecordingSongPair
 * and extras from the launching intent, sets which controls are visible for each status, and wires
 * every listener; a Handler ticker then keeps the seek bar and time label in step with playback
 * once a second. Saving either hands the video file to UploadRecordingIntentService or runs
 * MixingTask, which mixes the vocal with an accompaniment track off the UI thread, broadcasts a
 * custom action, copies the result and marks the record saved. Status changes are written both to
 * the in-memory record and to the database helper, and outcomes go back to the caller as a
 * "result" extra.
 */
package com.valnovio.gsharpaudition.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.StateCallback;
import com.valnovio.gsharpaudition.models.RecordingSongPair;
import com.valnovio.gsharpaudition.models.VoiceEffect;
import com.valnovio.gsharpaudition.receivers.RecordingMixingCompletedReceiver;
import com.valnovio.gsharpaudition.services.UploadRecordingIntentService;
import com.valnovio.gsharpaudition.utils.GSharpApplication;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AudioMixer;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The launching intent must carry a serializable "recording_item" extra and extras holding
 * "reg_id" and "name"; without the recording item, onCreate fails at the first dereference of it.
 */
public class MyRecordingPlayerActivity extends Activity {
    TextView noMediaText;
    ImageView downloadButton,analysisButton;
    LinearLayout saveButtonLayout,deleteButtonLayout,submitButtonLayout;
    TextView saveButtonText,deleteButtonText,submitButtonText;
    LinearLayout lowerLayout;
    FrameLayout mediaFrameLayout;
    /**
     * Copied from the recording in onCreate and used as the song key, both in the upload intents
     * and when building the accompaniment path in MixingTask.
     */
    private String songId;
    String mixedVideoUri;
    URL mediaUrl = null;
    /**
     * Becomes true inside the VideoView prepared callback, right after video playback has been
     * started.
     */
    boolean videoReady = false;
    ProgressBar progressBar = null;
    TextView loadingText;
    Button submitRecordButton;
    SeekBar seekBar;
    ImageButton fastForwardButton, rewindButton, playButton;
    TextView currentDurationText, maxDurationText;
    Button submitForAuditionButton;
    private Handler playbackHandler;
    MediaController mediaController;
    Button discardButton;
    /**
     * Exists only in audio mode. The playback ticker creates it on its first run, and onDestroy
     * stops, releases and nulls it.
     */
    MediaPlayer audioPlayer;
    GSharpDatabaseHelper recordingRepository;
    private String title, album, singerName, creationDate;
    RecordingSongPair recordingItem;
    /**
     * Holds the outcome of the last deleteRecording call made from the discard dialog.
     */
    boolean deleteSucceeded = false;
    /**
     * These codes go back to the caller in the "result" extra with RESULT_OK. onBackPressed sends
     * resultBack (1), and a successful delete sends resultDeleted (2).
     */
    public int resultBack = 1;
    public int resultDeleted = 2;
    public int resultOther = 3;
    AppUtils uiHelper;
    /**
     * Set to true both by the mixing listener on success and by MixingTask.onPostExecute.
     */
    boolean mixingDone = false;
    RecordingMixingCompletedReceiver mixingReceiver;
    /**
     * Kept in a field so that onDestroy can pass this same instance to clearListeners.
     */
    StateCallback mixingListener;
    private String score;
    /**
     * Counts successful mixing callbacks for this activity instance. Only the first one, while the
     * count is still 0, shows the saved dialog.
     */
    int scoreAttempts;
    private String regId;
    /**
     * Configured in onCreate to cycle the download button's background between two theme colours.
     */
    private ValueAnimator colorAnimator;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recording_player_new);
        // Reset for each new activity instance, so the first success after opening the screen
        // shows the saved dialog.
        scoreAttempts = 0;

        mixingReceiver = new RecordingMixingCompletedReceiver();
        // The callback uses buttons and uiHelper, which are assigned further down in onCreate. It
        // therefore depends on being invoked only after onCreate has finished.
        GSharpApplication.getInstance().setRecordingMixingCompletedListener(mixingListener = new StateCallback() {
            @Override
            public void onState(boolean state) {
                Log.i("recordMixingDone", "recordMixingDone into receiver into score");
                // On success the Save controls are swapped for the Submit controls, so the user
                // can go on to audition with the mixed recording.
                if (state) {
                    submitRecordButton.setVisibility(View.GONE);
                    submitForAuditionButton.setVisibility(View.VISIBLE);
                    submitButtonLayout.setVisibility(View.VISIBLE);
                    saveButtonLayout.setVisibility(View.GONE);

                    Log.i("recordMixingDone", "recordMixingDone into receiver when true into score");
                    mixingDone = true;
                    // Worked example: the first success passes 0 and shows the dialog, then the
                    // count becomes 1. A later success passes 1, so nothing is shown.
                    showSaveResult(scoreAttempts);
                    scoreAttempts++;
                } else {
                    // On failure the label and enabled state are set back from the "Saving" state
                    // that the Save click handler set, which lets the user retry.
                    submitRecordButton.setText("Save");
                    submitRecordButton.setEnabled(true);
                    uiHelper.showInfoDialog(MyRecordingPlayerActivity.this, "Your recording is not saved. Please try again.");
                }

            }
        });

        Intent intent = getIntent();
        noMediaText = (TextView) findViewById(R.id.textViewForNotMedia);
        mediaFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        lowerLayout = (LinearLayout) findViewById(R.id.lowerLinearLayout);

        recordingItem = (RecordingSongPair) intent
                .getSerializableExtra("recording_item");
        songId = recordingItem.recordingItem.getSongId();

        Bundle reg = intent.getExtras();
        regId = reg.getString("reg_id");
        singerName = intent.getExtras().getString("name");
        creationDate = recordingItem.recordingItem.getCreationDateString();
        album = recordingItem.songItem.getAlbum();
        // The score is kept as a string. The value -1 means the recording has no score, which is
        // checked when the score label is filled.
        score = String.valueOf(recordingItem.recordingItem.getScore());
        title = recordingItem.getSongItem().getTitle();
        recordingItem.songItem.getArtistsString();
        final VideoView videoView = (VideoView) findViewById(R.id.VideoView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadingText = (TextView) findViewById(R.id.loadingTextView);
        playButton = (ImageButton) findViewById(R.id.playButton);
        fastForwardButton = (ImageButton) findViewById(R.id.fastforward_button);
        rewindButton = (ImageButton) findViewById(R.id.rewind_button);
        downloadButton = (ImageView) findViewById(R.id.download_recording);
        analysisButton = (ImageView) findViewById(R.id.goto_analysis_screen);
        currentDurationText = (TextView) findViewById(R.id.textViewCurDur);
        maxDurationText = (TextView) findViewById(R.id.textViewMaxDur);
        submitForAuditionButton = (Button) findViewById(R.id.submitRecordForAuditionButton);
        discardButton = (Button) findViewById(R.id.discardButton);
        submitRecordButton = (Button) findViewById(R.id.submitRecordButton);
        saveButtonLayout = (LinearLayout) findViewById(R.id.saveButtonLinearLayout);
        deleteButtonLayout = (LinearLayout) findViewById(R.id.deleteButtonLinearLayout);
        submitButtonLayout = (LinearLayout) findViewById(R.id.submitButtonLinearLayout);
        saveButtonText = (TextView) findViewById(R.id.saveButtonText);
        deleteButtonText = (TextView) findViewById(R.id.deleteButtonText);
        submitButtonText = (TextView) findViewById(R.id.submitButtonText);

        recordingRepository = new GSharpDatabaseHelper();
        // ArgbEvaluator interpolates each colour channel separately. One cycle takes 1000 ms and
        // repeats without end, and every animation frame writes the interpolated colour to the
        // download button background.
        int colorFrom = getResources().getColor(R.color.colorAccent);
        int colorTo = getResources().getColor(R.color.colorNavDrawer);
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimator.setDuration(1000);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                downloadButton.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        TextView albumText = (TextView) findViewById(R.id.textViewAlbum);
        albumText.setText(album);
        TextView scoreText = (TextView) findViewById(R.id.textViewScore);
        // compareTo returns 0 only when the two strings are equal. Example: a score of -1 shows
        // "Score: N/A", and a score of 87 shows "Score: 87".
        scoreText.setText("Score: " + ((score.compareTo("-1") != 0) ? score : "N/A"));
        TextView titleText = (TextView) findViewById(R.id.textViewTitle);
        titleText.setText(title);
        TextView singerNameText = (TextView) findViewById(R.id.textViewSingerName);
        singerNameText.setText(singerName);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The Handler is created on the UI thread, so every runnable posted to it runs on the UI
        // thread and may touch views.
        playbackHandler = new Handler();
        // Only saved and submitted recordings get a player. Every other status hides the media
        // frame and shows the no-media text instead.
        if (recordingItem.recordingItem.status == AppConfig.statusSaved
                || recordingItem.recordingItem.status == AppConfig.statusSubmitted) {
            // A saved recording may be submitted or deleted. A submitted recording may only be
            // deleted, so its submit controls stay hidden.
            if (recordingItem.recordingItem.status == AppConfig.statusSaved) {
                playButton.setVisibility(View.VISIBLE);
                submitForAuditionButton.setVisibility(View.VISIBLE);
                discardButton.setVisibility(View.VISIBLE);
                submitRecordButton.setVisibility(View.GONE);
                submitButtonLayout.setVisibility(View.VISIBLE);
                deleteButtonLayout.setVisibility(View.VISIBLE);
                saveButtonLayout.setVisibility(View.GONE);
            } else if (recordingItem.recordingItem.status == AppConfig.statusSubmitted) {
                playButton.setVisibility(View.VISIBLE);
                submitForAuditionButton.setVisibility(View.GONE);
                discardButton.setVisibility(View.VISIBLE);
                submitRecordButton.setVisibility(View.GONE);
                submitButtonLayout.setVisibility(View.GONE);
                deleteButtonLayout.setVisibility(View.VISIBLE);
                saveButtonLayout.setVisibility(View.GONE);
            }

            // Without video the thumbnail stands in for the player. With video the spinner and
            // loading text stay visible until the first video-size callback hides them.
            if (!recordingItem.recordingItem.isVideoAvailable()) {
                findViewById(R.id.videoThumbnail).setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.videoThumbnail).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            }
            // Updates the playback position once a second; creates the audio player on the first run
            this.runOnUiThread(new Runnable() {
                // runOnUiThread is called here from onCreate, which is already on the UI thread,
                // so this run executes at once. In audio mode that means audioPlayer exists before
                // setDataSource is called below. Each run then reposts itself with a 1000 ms delay
                // until onDestroy clears the handler.
                public void run() {
                    Log.i("intoThread", "intoThread");
                    if (recordingItem.recordingItem.videoEnabled) {
                        if (videoView != null) {
                            // Milliseconds are truncated to whole seconds to match the seek bar's
                            // maximum, which is also set in seconds. Example: 65400 ms becomes 65,
                            // shown as "01:05".
                            int currentPosition = videoView.getCurrentPosition() / 1000;
                            Log.i("CUR_POS", "" + currentPosition);
                            seekBar.setProgress(currentPosition);
                            currentDurationText.setText(formatTime(currentPosition));
                        }
                        // Rescheduling happens only while the view reference is non-null, so this
                        // chain keeps running for the life of the screen.
                        if (videoView != null)
                            playbackHandler.postDelayed(this, 1000);
                    } else {
                        Log.i("intoThread", "intoThreadElse");
                        if (audioPlayer != null) {
                            Log.i("intoThread", "intoThreadplayernotnull");
                            int currentPosition = audioPlayer.getCurrentPosition() / 1000;
                            Log.i("CUR_POS", "currentPosition" + currentPosition);
                            seekBar.setProgress(currentPosition);
                            Log.i("SEEK_POS", seekBar.getProgress() + "," + seekBar.getMax());
                            currentDurationText.setText(formatTime(currentPosition));
                        } else {
                            // On the first run the player is created without a source. The code
                            // below sets its source, prepares it and starts it, and later runs
                            // read its position.
                            audioPlayer = new MediaPlayer();
                            Log.i("intoThread", "intoThreadplayernull");

                        }
                        if (audioPlayer != null)
                            playbackHandler.postDelayed(this, 1000);
                    }

                }
            });

            // This URI is used only in video mode, where it becomes the VideoView's stream source.
            mixedVideoUri = recordingItem.recordingItem.getFirebaseUri();
            Log.i("mixedVideoDownloadUri", "firebaseMixedVideoDownloadUri = " + mixedVideoUri);
            // These header pairs are sent along with the stream request through setVideoURI.
            Map<String, String> header = new HashMap<>();
            header.put("Accept-Ranges", "bytes");
            header.put("Status", "206");
            header.put("Cache-control", "no-cache");

            if (recordingItem.recordingItem.videoEnabled) {
                Log.i("videoPath", "recording into if = " + recordingItem.recordingItem.videoEnabled);
                videoView.setVideoURI(Uri.parse(mixedVideoUri), header);

            } else {
                Log.i("videoPath", "recording into else = " + recordingItem.recordingItem.getMixedAudioPath());
                Log.i("videoPath", "recording into else = " + recordingItem.recordingItem.getMixedPath());
                Log.i("videoPath", "recording into else = " + recordingItem.recordingItem.getVocalPath());
                // The stream type is set before the data source because the media player only
                // accepts it before prepare. Exceptions from setDataSource are printed, and
                // execution continues to prepare.
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    audioPlayer.setDataSource(recordingItem.recordingItem.getMixedAudioPath());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // prepare() blocks until the local file is ready, so start() on the next line
                    // begins audio playback immediately.
                    audioPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioPlayer.start();
            }
            mediaController = new MediaController(this);

            // The back key pressed while the VideoView has focus finishes the screen directly.
            // This skips onBackPressed, so the resultBack extra is not set on this path.
            videoView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });

            // In video mode playback starts only after the stream is prepared. The duration, and
            // therefore the seek bar maximum, is known only then.
            if (recordingItem.recordingItem.videoEnabled) {
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        videoView.start();

                        mediaController.show(0);

                        videoReady = true;

                        // The first size report means frames are being decoded, so the loading
                        // indicators are hidden at that point rather than on prepare.
                        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                progressBar.setVisibility(View.GONE);
                                loadingText.setVisibility(View.GONE);
                            }
                        });
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                        // Duration is stored in seconds so that seek bar progress, the ticker and
                        // the seek math all share one unit.
                        seekBar.setMax(videoView.getDuration() / 1000);
                        maxDurationText.setText(formatTime(videoView.getDuration() / 1000));
                        // The buffering percentage (0 to 100) is shown as the seek bar's secondary
                        // progress.
                        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                seekBar.setSecondaryProgress(percent);
                            }
                        });

                    }
                });
            } else {
                if (audioPlayer != null) {
                    // This listener mirrors the video path: it shows the controller, sets the
                    // pause icon, and sets the maximum and duration label in seconds from the
                    // player.
                    audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaController.show(0);
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                            seekBar.setMax(audioPlayer.getDuration() / 1000);
                            maxDurationText.setText(formatTime(audioPlayer.getDuration() / 1000));

                            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                    seekBar.setSecondaryProgress(percent);
                                }
                            });
                        }
                    });
                    // Returning true marks the error as handled, so the player does not go on to
                    // call a completion listener for it.
                    audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            return true;
                        }
                    });
                }


            }
            // The completion listener is empty, so reaching the end leaves the position and the
            // play icon as they are.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            // Returning true marks the error as handled, which stops VideoView from showing its
            // own error dialog.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            // Progress is in seconds and seekTo takes milliseconds. Example: releasing the thumb
            // at 42 seeks to 42000 ms.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check stops the ticker's own setProgress calls from seeking the
                    // audio back to where it already is, once a second.
                    if (audioPlayer != null && fromUser) {
                        audioPlayer.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    currentDurationText.setText(formatTime(seekBar.getProgress()));

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    currentDurationText.setText(formatTime(seekBar.getProgress()));
                    // The video seeks only when the thumb is released, not on every progress
                    // change, which avoids a stream seek for each drag step.
                    videoView.seekTo(seekBar.getProgress() * 1000);
                }
            });

            rewindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps back 5 s, for example from 12000 ms to 7000 ms.
                    videoView.seekTo(videoView.getCurrentPosition() - 5000);
                }
            });

            fastForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps forward 10 s, for example from 12000 ms to 22000 ms.
                    videoView.seekTo(videoView.getCurrentPosition() + 10000);
                }
            });

            // Toggles whichever player is active. The icon shows the next action: pause while
            // playing, play while paused.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordingItem.recordingItem.videoEnabled) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                        } else {
                            videoView.start();
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                        }
                    } else if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    } else {
                        audioPlayer.start();
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_video));
                    }
                }
            });
        } else if (recordingItem.recordingItem.status == AppConfig.statusSaving) {
            mediaFrameLayout.setVisibility(View.GONE);
            noMediaText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            submitForAuditionButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.VISIBLE);
            submitRecordButton.setVisibility(View.GONE);
            submitButtonLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.VISIBLE);
            saveButtonLayout.setVisibility(View.GONE);
            lowerLayout.setVisibility(View.GONE);
        } else if (recordingItem.recordingItem.status == AppConfig.statusUnsaved) {
            mediaFrameLayout.setVisibility(View.GONE);
            noMediaText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            submitForAuditionButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.VISIBLE);
            submitRecordButton.setVisibility(View.VISIBLE);
            submitButtonLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.VISIBLE);
            saveButtonLayout.setVisibility(View.VISIBLE);
            lowerLayout.setVisibility(View.GONE);
        } else if (recordingItem.recordingItem.status == AppConfig.statusRecorded) {
            mediaFrameLayout.setVisibility(View.GONE);
            noMediaText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            submitForAuditionButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.VISIBLE);
            submitRecordButton.setVisibility(View.VISIBLE);
            submitButtonLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.VISIBLE);
            saveButtonLayout.setVisibility(View.VISIBLE);
            lowerLayout.setVisibility(View.GONE);
        } else if (recordingItem.recordingItem.status == AppConfig.statusFailed
                || recordingItem.recordingItem.status == AppConfig.statusAborted) {
            mediaFrameLayout.setVisibility(View.GONE);
            noMediaText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            submitForAuditionButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.VISIBLE);
            submitRecordButton.setVisibility(View.GONE);
            lowerLayout.setVisibility(View.GONE);
        }
        // The status is read fresh from the database, not from the in-memory record, because the
        // saving work updates the database after this screen was opened. A save that has not
        // finished is rejected with a toast.
        submitForAuditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = recordingRepository.getStatus(recordingItem.recordingItem.id);
                Log.i("recStatus", String.valueOf(status));
                if (status == AppConfig.statusSaved) {
                    Intent intent = new Intent(MyRecordingPlayerActivity.this,
                            FillFormActivity.class);
                    // For audio-only recordings the literal "audio" is sent in place of a stored
                    // URI.
                    String firebaseVideoPath = "audio";
                    if (recordingItem.recordingItem.videoEnabled) {
                        firebaseVideoPath = recordingRepository.getFirebaseUri(recordingItem.recordingItem.id);
                    }
                    intent.putExtra("recordingObjId",
                            recordingItem.recordingItem.id);
                    intent.putExtra("recordingObjFirebaseVideoPath",
                            firebaseVideoPath);
                    // Request code 1 is the one checked in onActivityResult when the form returns.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.press_submit_button),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Deleting goes through a YES/NO confirmation; NO does nothing and simply closes the
        // dialog.
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        MyRecordingPlayerActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.press_delete_button));
                alertDialogBuilder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On success the caller receives resultDeleted and the screen
                                // finishes. On failure a toast is shown and the screen stays open.
                                deleteSucceeded = recordingRepository
                                        .deleteRecording(recordingItem.recordingItem.id);
                                submitRecordButton.setEnabled(false);
                                if (deleteSucceeded == true) {
                                    submitRecordButton.setEnabled(true);
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.delete_successfull),
                                            Toast.LENGTH_LONG).show();
                                    Intent extra = new Intent();
                                    extra.putExtra("result", resultDeleted);
                                    setResult(RESULT_OK, extra);
                                    finish();

                                } else {
                                    submitRecordButton.setEnabled(true);
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.delete_unsuccessfull),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Assigned here, before the Save handler below or any mixing callback can use it.
        uiHelper = new AppUtils();
        // Save starts either the video upload, collaborative or not, or the local audio mixing.
        // The status is set to saving first.
        submitRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because saving is written before the work starts, the submit handler sees a
                // non-saved status and refuses until MixingTask marks the recording saved.
                recordingRepository.updateStatus(recordingItem.recordingItem.id,
                        AppConfig.statusSaving);
                submitRecordButton.setText("Saving");
                submitRecordButton.setEnabled(false);
                if (recordingItem.recordingItem.videoEnabled) {
                    if (recordingItem.recordingItem.isCollab) {
                        Log.i("MyRecordingPlayerCollab", "collab");
                        uploadCollabRecording();
                    } else {
                        Log.i("MyRecordingPlayerCollab", "not collab");
                        uploadRecording();
                    }
                } else {
                    new MixingTask().execute();
                }

                // The saved dialog is shown as soon as the work has been started, before the
                // upload or mixing has finished.
                uiHelper.showSavedDialog(MyRecordingPlayerActivity.this);

            }
        });

    }

    /**
     * Collab recordings send their video path as it is, with no copy into Pending_upload.
     */
    private void uploadCollabRecording() {
        // Setting the status on the in-memory object as well as in the database matters because
        // this object is serialized into the intent as "recordingObj".
        recordingItem.recordingItem.setStatus(AppConfig.statusSaving);
        recordingRepository.updateStatus(recordingItem.recordingItem.id,
                AppConfig.statusSaving);
        Log.i("prepareVideoButton", "prepareVideoButtonClicked");

        // The recording's own video path is passed straight to the service.
        String destFilePath = recordingItem.recordingItem.getVideoPath();
        Log.i("jordan", "dest file path: " + destFilePath);

        Intent intent = new Intent(MyRecordingPlayerActivity.this,
                UploadRecordingIntentService.class);
        intent.setAction("com.valnovio.gsharpaudition.services.action.upload_new");
        intent.putExtra("song_id",
                songId);
        intent.putExtra("isCollab", true);
        intent.putExtra("video_file_path", destFilePath);
        intent.putExtra("recordingObj", recordingItem.recordingItem);
        // The service receives the song id, an isCollab flag of true, the video path and the
        // recording object. Unlike the non-collab path, no vocalId is sent.
        startService(intent);

    }

    private void uploadRecording() {
        // The directory lives under the app-private files directory, and mkdirs also creates any
        // missing parent folders.
        File savedVideoDir = new File(getFilesDir(), AppConfig.appFolder + "/Pending_upload");
        if (!savedVideoDir.exists()) {
            savedVideoDir.mkdirs();
        }
        // Each upload gets its own copy under a random name, for example "Q7K2ZX0B.mp4", so the
        // upload works from that copy rather than the recording's original file.
        File destFile = new File(savedVideoDir, getRandomFileName() + ".mp4");
        File sourceFile = new File(recordingItem.recordingItem.getVideoPath());
        try {
            // If the copy fails, the original file is sent instead, so the upload still goes
            // ahead.
            AppUtils.copyFile(sourceFile, destFile);
        } catch (IOException e) {
            destFile = sourceFile;
            e.printStackTrace();

        }
        Log.i("MyRecordingPlayerupload", "song id" + songId);
        Intent intent = new Intent(MyRecordingPlayerActivity.this,
                UploadRecordingIntentService.class);
        intent.setAction("com.valnovio.gsharpaudition.services.action.upload_new");
        intent.putExtra("song_id", songId);
        intent.putExtra("vocalId", recordingItem.recordingItem.vocalId);
        intent.putExtra("video_file_path", destFile.getAbsolutePath());
        intent.putExtra("isCollab", recordingItem.recordingItem.isCollab);
        intent.putExtra("recordingObj", recordingItem.recordingItem);
        startService(intent);
    }

    /**
     * Builds an 8-character name from 36 symbols (A–Z, 0–9). Math.random() is in [0,1), so each
     * index falls in 0..35. The names are random, not unique, so a repeat is possible.
     */
    public String getRandomFileName() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digits = "0123456789";
        String values = letters + digits;

        StringBuilder sb = new StringBuilder();
        int count = 8;
        while (count-- != 0) {
            int character = (int) (Math.random() * values.length());
            sb.append(values.charAt(character));
        }
        return sb.toString();
    }

    /**
     * A scoreSuccess of 1 selects the success text; any other value selects the failure text.
     */
    private void showSaveNotification(int scoreSuccess) {
        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "100002");
        String contentTitle = "";
        String contentText = "";
        switch (scoreSuccess) {
            case 1:
                contentTitle = "YOUR RECORDING SAVED SUCCESSFULLY";
                contentText = "You can see your record from My Recordings";
                break;
            default:
                contentTitle = "Your recording saving is failed.";
                contentText = "Please record again!";
                break;
        }

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setAutoCancel(false);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("ScoreCard", "Notification built!!");
        // The fixed id means a new notification replaces an earlier one from this method instead
        // of stacking.
        int notificationId = 3;
        Log.i("ScoreCard", "Notified id is " + notificationId);
        // From Android O onward a notification needs an existing channel, so the channel matching
        // the builder's id is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("ScoreCard", "into if condition");
            String channelId = "100002";
            CharSequence name = "NOTIFICATION_CHANNEL_NAME_2";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setChannelId(channelId);
            manager.createNotificationChannel(notificationChannel);
            Log.i("ScoreCard", "Notification channel created");
        }
        manager.notify(notificationId, builder.build());
        Log.i("ScoreCard", "Notified!! " + notificationId);
    }

    /**
     * Example: 3725 gives hr 1, min 125/60 = 2 and sec 5, so "1:02:05". An input of 75 has no
     * hours and gives "01:15".
     */
    String formatTime(long seconds) {
        long hr = seconds / 3600;
        long min = seconds % 3600 / 60;
        long sec = seconds % 60;

        if (hr != 0) {
            return String.format("%d:%02d:%02d", hr, min, sec);
        }

        return String.format("%02d:%02d", min, sec);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity and
        // fixes the result that is sent back.
        Intent extra = new Intent();
        extra.putExtra("result", resultBack);
        setResult(RESULT_OK, extra);
        super.onBackPressed();
        Log.i("activityBackResult", "backPressed");
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This unregister pairs with the register call in onResume, so the receiver is active only
        // while the screen is in the foreground.
        unregisterReceiver(mixingReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This action string is the same one that MixingTask broadcasts, so the broadcast reaches
        // this receiver only while the screen is resumed.
        registerReceiver(mixingReceiver, new IntentFilter("com.valnovio.CUSTOM_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The once-a-second ticker stops with the screen.
        playbackHandler.removeCallbacksAndMessages(null);
        // After this call the application object no longer holds this screen's listener, so it no
        // longer calls into a destroyed activity.
        GSharpApplication.getInstance().clearListeners(null, mixingListener);

        // The audio player exists only in audio mode, so it is stopped if playing and then
        // released to free its resources.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Only a value of 0, which means the first success, shows the dialog.
     */
    public void showSaveResult(int scoreSuccess) {
        if (scoreSuccess == 0)
            uiHelper.showInfoDialog(this, "Your recording has been saved successfully.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the submit-for-audition launch. Any non-zero "result" returned
        // by the form hides the submit controls.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // This assumes the form always returns extras containing "result" together with
                // RESULT_OK.
                int result = data.getExtras().getInt("result");
                Log.i("activityBackResult", String.valueOf(result));
                if (result != 0) {
                    submitButtonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mixing runs off the UI thread in doInBackground, and the follow-up work that touches views
     * runs on the UI thread in onPostExecute.
     */
    private class MixingTask extends AsyncTask<Void, Void, Void> {

        private VoiceEffect effect;

        protected Void doInBackground(Void... voids) {

            // The vocal track and the song's karaoke accompaniment are the two inputs to the
            // mixer.
            String vocalPath = recordingItem.recordingItem.getVocalPath();
            String accompanimentPath = AppConfig.wavRecordingPath(songId, AppConfig.karaokeType);
            // The effect is built with zero and empty arguments and is passed unchanged to
            // exportToFile.
            effect = new VoiceEffect(0,"", 0, 0, 0);

            // Fall back to the vocal karaoke track when no plain karaoke track exists
            if (!new File(accompanimentPath).exists()) {
                accompanimentPath = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
                Log.w("MIXING", "with vocal karaoke");
            }

            Log.i("MyRecordingPlayerAct", vocalPath);
            Log.i("MyRecordingPlayerAct", accompanimentPath);

            // The inputs are described as 16-bit PCM mono at the app sample rate. The output is
            // requested as stereo.
            AudioMixer mixer = new AudioMixer(vocalPath, accompanimentPath,
                    AppConfig.sampleRate, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, 160,
                    AudioMixer.CHANNEL_STEREO);

            // Writes the mixed result to the mixed-audio path, which is also the file the audio
            // player reads.
            mixer.exportToFile(effect, 0, 1, 1, recordingItem.recordingItem.getMixedAudioPath());
            Log.i("Video Effects", "done Copying wav");
            // The status stays at saving until onPostExecute has copied the mixed file.
            recordingItem.recordingItem.setStatus(AppConfig.statusSaving);
            recordingRepository.updateStatus(recordingItem.recordingItem.id, AppConfig.statusSaving);
            return null;
        }

        /**
         * Runs on the UI thread, so the Snackbar, the broadcast and the notification can all be
         * issued here.
         */
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            Log.i("Mixing_done", "Mixing_done");
            Snackbar.make(getWindow().getDecorView().getRootView(), "Audio Mixing Done", Snackbar.LENGTH_LONG).show();

            mixingDone = true;
            Intent intent = new Intent();
            // Sends the action that this screen's receiver listens for while it is resumed.
            intent.setAction("com.valnovio.CUSTOM_INTENT");
            sendBroadcast(intent);

            try {
                // The mixed audio is copied to the mixed path, and only then is the recording
                // marked saved and the success notification shown. If the copy fails, the status
                // stays at saving and no notification is sent.
                AppUtils.copyFile(new File(recordingItem.recordingItem.getMixedAudioPath()), new File(recordingItem.recordingItem.getMixedPath()));
                recordingItem.recordingItem.setStatus(AppConfig.statusSaved);
                recordingRepository.updateStatus(recordingItem.recordingItem.id, AppConfig.statusSaved);
                showSaveNotification(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
