/*
 * Runs one sung audition of a song. onCreate reads the intent extras and starts AudioSetupTask for
 * the vocal-type track. Its callback wires the views, the MediaPlayer, the AudioRecorder and the
 * effects dialog, so the audition can only start after that callback. The start button then builds
 * the scrolling notes view and the lyric sync, and runs a countdown. When the countdown ends,
 * playback, microphone capture, optional camera video and the lyric animations all start at once.
 * The MediaPlayer's completion, or the stop button, calls finishAudition, which saves the take,
 * updates the stored recording row and opens ScoreCardActivityNew. State is shared through flags
 * such as isPlaying, countdownFinished, isCameraOn and isRecording.
 */
package com.valnovio.gsharpaudition.activities;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.BooleanCallback;
import com.valnovio.gsharpaudition.callbacks.ByteArrayCallback;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.SongItem;
import com.valnovio.gsharpaudition.models.VoiceEffect;
import com.valnovio.gsharpaudition.models.VoiceEffects;
import com.valnovio.gsharpaudition.receivers.HeadsetPluggedReceiver;
import com.valnovio.gsharpaudition.tasks.AudioSetupTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.AudioFileReader;
import com.valnovio.gsharpaudition.utils.AudioMixer;
import com.valnovio.gsharpaudition.utils.AudioRecorder;
import com.valnovio.gsharpaudition.utils.CameraPreview;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.LyricLine;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.NotesView;
import com.valnovio.gsharpaudition.utils.PausableTranslateAnimation;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The second block of fields sits further down, between selectEffect and readIntentExtras. The
 * ByteArrayCallback method onBytes has an empty body.
 */
public class StartAuditionActivityNew extends BaseActivity
        implements ByteArrayCallback {

    /**
     * The order of this list matters: selectEffect maps the five effect radio buttons to indexes 0
     * to 4.
     */
    ArrayList<VoiceEffect> effects;
    VoiceEffect currentEffect;
    Dialog effectsDialog;
    /**
     * Allocated in setupEffectsDialog with the recorder's buffer size at that moment.
     */
    byte[] audioBuffer;
    /**
     * A streaming mono 16-bit track, built and started in initAudioTrack.
     */
    AudioTrack audioTrack;
    /**
     * Reads the vocal-type WAV file from AppConfig.wavRecordingPath.
     */
    AudioFileReader vocalReader;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives headset events while
     * the screen is in front.
     */
    HeadsetPluggedReceiver headsetReceiver;
    /**
     * Non-null only between a successful prepareRecorder and the matching releaseRecorder;
     * stopRecording uses null to mean there is no video capture to stop.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Owns the camera object that prepareRecorder unlocks for MediaRecorder and releaseRecorder
     * locks again.
     */
    private CameraPreview cameraPreview;
    private Context context;
    private FrameLayout cameraContainer;
    /**
     * Set to recording.getVideoPath() on each prepare and passed to the score card as
     * user_video_path.
     */
    private String userVideoPath;
    private RadioGroup effectsGroup;
    private SeekBar vocalVolumeBar, karaokeVolumeBar, effectValueBar;
    /**
     * A new Recording is built on each press of the start button, and finishAudition saves the
     * vocal take into its vocalPath.
     */
    private Recording recording;
    /**
     * Created only in the countdown's onFinish; finishAudition depends on it having been created
     * there.
     */
    private GSharpDatabaseHelper recordingStore;
    private SongItem song;
    /**
     * Set from the sticky headset broadcast once setup is done, then kept current by
     * headsetReceiver; the start button reads it only to warn.
     */
    private boolean headsetConnected;

    /**
     * Sets up the window and the camera toggle, then hands the rest of setup to AudioSetupTask's
     * callback. The start button's listener is set here, but it relies on that callback having
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The callback gets true when a headset is plugged in. It then recomputes vocalVolume from
        // the vocal bar, but only once the effects dialog has created that bar.
        headsetReceiver = new HeadsetPluggedReceiver(new BooleanCallback() {

            @Override
            public void onResult(boolean success) {
                headsetConnected = success;
                if (headsetConnected) {
                    if (vocalVolumeBar != null) {
                        // The float cast comes first, so the division is not done in integers. For
                        // example, progress 50 of a max of 100 gives 2 * 50 / 100 = 1.0.
                        vocalVolume = (float) volumeScale * vocalVolumeBar.getProgress()
                                / vocalVolumeBar.getMax();
                    }
                } else {
                    // Shown centred and long because the audition continues without a headset;
                    // nothing here blocks it.
                    Toast toast = Toast.makeText(getApplicationContext(), "You are not using headphone !!!! please use headphone", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Keep the screen on during the audition
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_start_audition_new);

        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);

        // Fills songId and the other extras now, because the camera toggle's poster reload and
        // hasDownloadedTrack read the songId field.
        readIntentExtras();
        initHook();
        posterView = (ImageView) findViewById(R.id.songIconPosterImageView);
        cameraToggle = (ToggleButton) findViewById(R.id.CameraOnOff);
        cameraToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the camera on clears the container before attaching a new CameraPreview,
                // so only one preview surface is ever in it.
                if (isChecked) {
                    posterView.setVisibility(View.GONE);
                    cameraContainer.setVisibility(View.VISIBLE);
                    isCameraOn = true;

                    cameraContainer.removeAllViews();
                    attachCameraPreview();
                } else {
                    // Turning the camera off removes the preview and reloads the song poster
                    // through Picasso using the songId field.
                    posterView.setVisibility(View.VISIBLE);
                    isCameraOn = false;
                    cameraContainer.removeAllViews();
                    cameraContainer.setVisibility(View.GONE);
                    Picasso.with(StartAuditionActivityNew.this)
                            .load(AppConfig.songIconUrl(songId, "true"))
                            .into(posterView);
                }
            }
        });

        // initCameraPreview adds a first preview right away, which matches isCameraOn starting as
        // true.
        context = this;
        initCameraPreview();

        // A final local copy so that the anonymous callbacks below can capture it; it holds the
        // same extra as the songId field.
        final String songId = this.getIntent().getExtras().getString("song_id");
        Intent intent = this.getIntent();
        song = new SongItem();
        song.setAlbum(intent.getStringExtra("song_album"));
        song.setId(songId);
        song.setTitle(intent.getStringExtra("song_title"));
        song.setVideo_path(intent.getStringExtra("video_path"));
        // toArray returns Object[]. Arrays.copyOf with String[].class gives the String[] that
        // setArtists takes.
        Object[] artistsPre = intent.getStringArrayListExtra("song_artists").toArray();
        song.setArtists(Arrays.copyOf(artistsPre, artistsPre.length, String[].class));

        // Everything that needs the vocal track waits for this callback. runIfOnline decides
        // whether the task runs at all.
        new AudioSetupTask(this, songId, AppConfig.vocalType,
                new JsonCallback() {

                    @Override
                    public void onJson(JSONObject data) {
                        // Order matters. findViews supplies the views that initMediaPlayer and
                        // setupControls use, and setupPlayPauseButton creates audioRecorder,
                        // whose bufferSize setupEffectsDialog reads.
                        findViews();
                        setupControls();
                        readIntentExtras();
                        // Any failure while wiring the player, the recorder or the effects dialog
                        // ends the screen with a toast.
                        try {
                            initMediaPlayer();
                            setupPlayPauseButton();
                            setupEffectsDialog();
                        } catch (Exception e) {

                            e.printStackTrace();
                            // hasDownloadedTrack also deletes a zero-length file as a side effect.
                            // Both branches end in finish().
                            if (hasDownloadedTrack(AppConfig.vocalType)) {
                                Toast.makeText(StartAuditionActivityNew.this, "Karaoke Download error!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            Toast.makeText(context, "Player could not be initialized", Toast.LENGTH_LONG).show();
                            finish();
                        }

                        // A second, silent task for the karaoke-type track. Its result is only
                        // logged, and nothing on this screen waits for it.
                        AudioSetupTask backgroundSetup = new AudioSetupTask(StartAuditionActivityNew.this, songId, AppConfig.karaokeType,
                                new JsonCallback() {
                                    @Override
                                    public void onJson(JSONObject data) {
                                        Log.i("NORMAL_KARAOKE", "DOWNLOADED");
                                    }
                                });
                        backgroundSetup.setShowProgress(false);
                        backgroundSetup.runIfOnline();
                        // Registering a null receiver returns the last sticky ACTION_HEADSET_PLUG
                        // intent. That gives the current headset state without waiting for a plug
                        // event; state 1 means plugged in.
                        IntentFilter inf = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        Intent status = registerReceiver(null, inf);
                        if (status != null) {
                            headsetConnected = (status.getIntExtra("state", 0) == 1);
                        }


                    }
                }).runIfOnline();
        // The start button assumes the setup callback has run, since it uses lyrics, mediaPlayer,
        // notesAnimLayout and audioRecorder.
        Button startAuditionButton = (Button) findViewById(R.id.buttonStartAudition);
        startAuditionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a warning: the audition goes ahead without a headset.
                if (!headsetConnected) {
                    Toast.makeText(getApplicationContext(), "You are not using headphone !!!! please use headphone", Toast.LENGTH_LONG).show();
                }

                // The first argument records whether the camera toggle was on at the moment of
                // pressing start.
                recording = new Recording(cameraToggle.isChecked(), false);
                recording.setSongId(songId);
                // Copies the isCollab extra read in readIntentExtras onto the recording.
                if (isCollab) {
                    recording.setCollab(true);
                } else {
                    recording.setCollab(false);
                }
                recording.setMode("amateur");
                // Hides the ready screen, so the start button can't be pressed again while the
                // countdown runs.
                RelativeLayout initialLayout = (RelativeLayout) findViewById(R.id.layoutReady);
                initialLayout.setVisibility(View.GONE);

                // Setting up the lyrics throws if the lyrics extra is missing or has no lines or
                // notes, and that is reported as a bad karaoke file.
                try {
                    setupLyricsView();
                    setupLyricsSync();
                    startCountdown();
                } catch (Exception e) {
                    Toast.makeText(context, "Karaoke file not found/corrupted!!", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        });

    }

    /**
     * Checks for <external storage>/<appFolder>/<karaokeFolder>/<songId>_<vocalType>.wav. It
     * returns true only when the file exists and is non-empty, and deletes an empty file so that a
     * later check starts clean.
     */
    public boolean hasDownloadedTrack(String vocalType) {
        boolean hasDownloaded = false;
        String root = Environment.getExternalStorageDirectory().getPath();
        File downloadedFile = new File(root, AppConfig.appFolder + "/" +
                AppConfig.karaokeFolder + "/" + songId + "_" + vocalType
                + ".wav");
        if (downloadedFile.exists()) {
            if (downloadedFile.length() > 0) {
                hasDownloaded = true;
            } else {
                downloadedFile.delete();
            }
        }
        return hasDownloaded;
    }

    /**
     * Builds the same kind of preview as initCameraPreview; the camera toggle calls it after
     * clearing the container.
     */
    public void attachCameraPreview() {
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
        cameraPreview = new CameraPreview(this, 1);
        cameraContainer.addView(cameraPreview);
    }

    /**
     * Empty body. onCreate calls it right after readIntentExtras, so an override in a subclass
     * runs at that point with the extras already read.
     */
    void initHook() {
    }

    /**
     * Builds the effects dialog and its controls, and creates the AudioTrack and vocal reader
     * through initAudioTrack. Per the ordering in the setup callback, it must run after
     * setupPlayPauseButton.
     */
    private void setupEffectsDialog() {
        effectsDialog = new Dialog(this);
        effectsDialog.setContentView(R.layout.select_effects_dialog);
        effectsDialog.setTitle("Add Effects");
        // Copies the dialog's current window attributes first, so that only width and height
        // change: full width, height to fit.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(effectsDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        effectsDialog.getWindow().setAttributes(
                params);
        effects = VoiceEffects.getAllEffects();
        findViewById(R.id.addEffectsBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard keeps a second tap from calling show() on a dialog that is already
                // showing.
                if (effectsDialog != null && !effectsDialog.isShowing()) {
                    effectsDialog.show();
                }
            }
        });
        // Sized from audioRecorder, which setupPlayPauseButton created.
        audioBuffer = new byte[audioRecorder.bufferSize];
        // Index 0 matches radioEffectNone. That radio button is checked on the next lines before
        // any listener is set, so selectEffect doesn't run for this first check.
        currentEffect = effects.get(0);
        effectsGroup = (RadioGroup) effectsDialog
                .findViewById(R.id.radioGrpEffects);
        effectsGroup.check(R.id.radioEffectNone);
        Button cancelEffectsBtn = (Button) effectsDialog.findViewById(R.id.cancelEffects);
        cancelEffectsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (effectsDialog != null && effectsDialog.isShowing()) {
                    effectsDialog.dismiss();
                }
            }
        });
        // Runs before the listeners are set. It may raise audioRecorder.bufferSize to the
        // AudioTrack minimum.
        initAudioTrack();

        effectsGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectEffect(checkedId);
            }
        });
        // The three bars are in the dialog's layout, so they are looked up through effectsDialog,
        // not the activity.
        vocalVolumeBar = (SeekBar) effectsDialog.findViewById(R.id.seekBarVocalVol);
        karaokeVolumeBar = (SeekBar) effectsDialog
                .findViewById(R.id.seekBarKaraokeVol);
        effectValueBar = (SeekBar) effectsDialog.findViewById(R.id.seekBarEffectValue);
        vocalVolumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps the bar onto 0..volumeScale, which is 0..2. For example, 25 of a max of 100
                // gives 0.25 * 2 = 0.5.
                float f = (float) progress / seekBar.getMax();
                vocalVolume = f * volumeScale;

            }
        });
        karaokeVolumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The same mapping as the vocal bar, stored in karaokeVolume.
                float f = (float) progress / seekBar.getMax();
                karaokeVolume = f * volumeScale;
            }
        });
        effectValueBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                float f = (float) progress / seekBar.getMax();
                // Scales the bar to the current effect's range. For example, 50 of 100 with a
                // maxValue of 10 gives 5.0. Changing the effect moves the bar and so changes this
                // value again.
                effectValue = f * currentEffect.getMaxValue();
            }
        });
    }

    /**
     * Sizes the buffer, opens the vocal reader and starts an AudioTrack in stream mode. Any
     * exception is only printed, leaving audioTrack or vocalReader null.
     */
    private void initAudioTrack() {
        try {
            // The smallest buffer the platform accepts for mono 16-bit PCM at
            // AppConfig.sampleRate.
            int minBufferSize = AudioTrack.getMinBufferSize(AppConfig.sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Raises the recorder's buffer to at least that minimum, because the same size is
            // passed to both the reader and the AudioTrack below.
            if (audioRecorder.bufferSize < minBufferSize) {
                audioRecorder.bufferSize = minBufferSize;
            }
            String mixFile = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
            vocalReader = new AudioFileReader(mixFile, AppConfig.sampleRate, AudioFormat.ENCODING_PCM_16BIT,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, audioRecorder.bufferSize, AudioMixer.CHANNEL_STEREO);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AppConfig.sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, audioRecorder.bufferSize,
                    AudioTrack.MODE_STREAM);
            // Full gain on both channels.
            audioTrack.setStereoVolume(1.0f, 1.0f);
            audioTrack.flush();
            // Playing right away means any bytes written to the stream later are heard with no
            // separate start step.
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.create returns null when it can't open the file. The following call then throws,
     * and the setup callback's catch ends the screen.
     */
    private void initMediaPlayer() {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(AppConfig.wavRecordingPath(songId, AppConfig.vocalType)));
        // Reaching the natural end scores the full track length, which is cached in duration just
        // below.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                finishAudition(duration);
            }
        });
        // Duration in milliseconds. It is also formatted into the end-time label.
        duration = mediaPlayer.getDuration();
        endTimeView.setText(AppUtils.formatDuration(duration));

        // A manual stop is accepted only once playback has passed 3000 ms. The button is then
        // disabled and hidden, so finishAudition can't be called twice.
        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer.getCurrentPosition() >= 3000) {
                    finishAudition(mediaPlayer.getCurrentPosition());
                    stopButton.setEnabled(false);
                    stopButton.setVisibility(View.GONE);
                } else {
                    Toast.makeText(StartAuditionActivityNew.this, "You have to sing for atleast 1 min for evaluation purposes!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Caches the player views. setupControls, initMediaPlayer, the play/pause toggle and the lyric
     * sync all depend on these fields being set.
     */
    public void findViews() {
        backButton = (ImageView) findViewById(R.id.backBtn);
        notesAnimLayout = (RelativeLayout) findViewById(R.id.notesAnimLayout);
        playerLayout = (RelativeLayout) findViewById(R.id.auditionplayerLayout);
        playPauseButton = (ImageView) findViewById(R.id.playPauseBtn);
        lyricLineView = (TextView) findViewById(R.id.textView1);
        nextLineView = (TextView) findViewById(R.id.textView2);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        endTimeView = (TextView) findViewById(R.id.time_end);
        stopButton = (TextView) findViewById(R.id.stopnSubmitBtn);
    }

    /**
     * The back button goes through the same quit dialog as the system back key.
     */
    public void setupControls() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });


        // Both controls stay hidden until the countdown's onFinish shows them.
        playPauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Creates the AudioRecorder that setupEffectsDialog and the countdown rely on, then sets the
     * play/pause toggle.
     */
    private void setupPlayPauseButton() {

        audioRecorder = new AudioRecorder(this);
        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Button Start", "PRESSED" + isPlaying);
                // The flag is flipped first, so the branch below acts on the new state.
                isPlaying = !isPlaying;

                // If currently stopped start the mediaPlayer and vocal file
                if (isPlaying) {
                    // Resuming restarts the notes scroll, the audio and the progress ticker
                    // together, so the lyric highlight stays in step with playback.
                    lyricsAnimation.resume();
                    mediaPlayer.start();
                    progressAnimator.resume();
                    playPauseButton.setImageResource(R.drawable.pause);

                    /*
                     * A trick to hide player layout smoothly and delayed for
					 * 4secs
					 */
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playerLayout.setVisibility(View.GONE);
                        }
                    }, 4000);

                    // With the camera on, each resume starts a fresh MediaRecorder, and each pause
                    // stops and releases it. recording.getVideoPath() decides whether a resume
                    // reuses the same file.
                    if (isCameraOn) {
                        // A resume with the camera on goes through prepareRecorder again; if that
                        // fails, the screen ends.
                        startRecording();
                    }
                    Log.i("Notes Animation", "RESUMED");
                    // Else Stop the vocal and mediaPlayer channels
                } else {
                    /*
                     * A trick to show player keeping on top of the hidden view
					 * when paused
					 */
                    stopRecording();
                    lyricsAnimation.pause();
                    mediaPlayer.pause();
                    progressAnimator.pause();
                    // Shows the player layout again so the play button can be reached while
                    // paused.
                    playerLayout.setVisibility(View.VISIBLE);

                    playPauseButton.setImageResource(R.drawable.play_icon);
                    Log.i("Notes Animation", "PAUSED");
                }


                // Microphone capture follows isPlaying in both branches, so pausing also pauses
                // the vocal take.
                audioRecorder.setRecording(isPlaying);

            }
        });

    }

    /**
     * If the audition is playing, it is paused first through the button's own pause branch, which
     * also stops video and freezes the animations.
     */
    public void showQuitDialog() {
        if (isPlaying) {
            playPauseButton.performClick();
        }
        AlertDialog.Builder alert;
        // On Lollipop and later the platform's Material alert theme is used; older versions get
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(this);
        }

        alert.setTitle("Quit Audition")
                .setIcon(null)
                .setMessage("Are you sure you want to quit?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Both may still be null if the user quits before pressing start,
                                // hence the checks.
                                if (progressAnimator != null) {
                                    progressAnimator.cancel();
                                }
                                if (countdown != null) {
                                    countdown.cancel();
                                }
                                // finish() leads to onDestroy, which stops the microphone and
                                // releases the player.
                                finish();

                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            // Choosing no leaves the audition paused; the play button resumes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Maps the checked radio id to a list index. An id not in the switch keeps the current effect
     * but still resets its value.
     */
    private void selectEffect(int checkedId) {
        switch (checkedId) {
            case R.id.radioEffectNone:
                currentEffect = effects.get(0);
                break;
            case R.id.radioEffectHighPitch:
                currentEffect = effects.get(1);
                break;
            case R.id.radioEffectLowPitch:
                currentEffect = effects.get(2);
                break;
            case R.id.radioEffectEcho:
                currentEffect = effects.get(3);
                break;
            case R.id.radioEffectHall:
                currentEffect = effects.get(4);
                break;
        }
        // Resets to the effect's default value. setProgress(50) then calls the bar's listener
        // whenever the progress actually changes, which replaces effectValue with 50 / max *
        // maxValue. If the bar already sat at 50, the default stays.
        effectValue = currentEffect.getDefaultValue();
        effectValueBar.setProgress(50);
    }

    /**
     * Track length in milliseconds, from initMediaPlayer.
     */
    int duration;
    String videoPath;
    String songId;
    ArrayList<String> songArtists;
    String songAlbum;
    String songTitle;
    /**
     * Read from the extras but not used anywhere in this class.
     */
    String sungCount;
    /**
     * Serializable lyrics from the lyricsObj extra; both the lyric sync and the notes view are
     * built from it.
     */
    LyricsData lyrics;
    String currentLyricLine = "";
    String nextLyricLine = "";
    TextView lyricLineView;
    TextView nextLineView;
    private TextView currentTimeView;
    private TextView endTimeView;
    private ValueAnimator progressAnimator;
    public MediaPlayer mediaPlayer;
    AudioRecorder audioRecorder;
    ImageView posterView;
    boolean isCameraOn = true;
    ToggleButton cameraToggle;
    ImageView backButton;
    ImageView playPauseButton;
    RelativeLayout notesAnimLayout;
    RelativeLayout playerLayout;
    TextView stopButton;
    /**
     * lineIndex and noteIndex together are a cursor into lyricLines. They advance one note per
     * animator frame, in setupLyricsSync.
     */
    int lineIndex = 0;
    int noteIndex = 0;
    /**
     * Playback position, in ms, at which the note under the cursor should be highlighted.
     */
    long nextNoteTime;
    private ArrayList<LyricLine> lyricLines;
    boolean isPlaying = false;
    /**
     * True from the end of the countdown on. onResume and onPause use it to decide whether to
     * restart the countdown or pause playback.
     */
    boolean countdownFinished = false;
    private NotesView lyricsView;
    private PausableTranslateAnimation lyricsAnimation;
    private boolean cameraPreviewActive = true;
    float effectValue = 0f;
    /**
     * Both volumes range from 0 to volumeScale and start at 1.
     */
    float vocalVolume = 1f;
    float karaokeVolume = 1f;
    int volumeScale = 2;
    private boolean isCollab = false;
    /**
     * Set by startRecording and cleared by stopRecording. Taps toggle the controls only while it
     * is true, so with the camera off taps do nothing.
     */
    boolean isRecording = false;

    /**
     * Copies the launch extras into fields. They are passed on to the score card in
     * finishAudition.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        videoPath = intent.getExtras().getString("video_path");
        songId = intent.getExtras().getString("song_id");
        songArtists = intent.getStringArrayListExtra("song_artists");
        songAlbum = intent.getStringExtra("song_album");
        songTitle = intent.getExtras().getString("song_title");
        sungCount = intent.getExtras().getString("sung_count");
        isCollab = intent.getExtras().getBoolean("isCollab");
        lyrics = (LyricsData) intent.getExtras().getSerializable(
                "lyricsObj");
    }

    /**
     * Uses a ValueAnimator that runs as long as the track only as a per-frame ticker. Its own
     * value is never read; each frame reads mediaPlayer's real position instead.
     */
    public void setupLyricsSync() {

        lyricLines = lyrics.getAllLyrics();

        progressAnimator = ValueAnimator.ofInt(0, mediaPlayer.getDuration());
        progressAnimator.setDuration(mediaPlayer.getDuration());
        // The first note of the first line sets the first deadline. Empty lyrics throw here, and
        // the start button turns that into a toast and finish().
        nextNoteTime = lyricLines.get(0).getNotesForLine()
                .getNotesStartTime().get(0);
        currentLyricLine = lyricLines.get(0).getLineText();

        lyricLineView.setText(currentLyricLine);

        progressAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                currentTimeView.setText(AppUtils.formatDuration(mediaPlayer
                        .getCurrentPosition()));
                // Works one note per frame once the position passes the deadline. If several notes
                // are overdue, later frames catch up. Once lineIndex passes the last line, the
                // size check stops all further changes.
                if (mediaPlayer.getCurrentPosition() >= nextNoteTime
                        && lineIndex < lyricLines.size()) {
                    currentLyricLine = lyricLines.get(lineIndex).getLineText();
                    if (lineIndex < lyricLines.size() - 1) {
                        nextLyricLine = lyricLines.get(lineIndex + 1)
                                .getLineText();
                    } else {
                        nextLyricLine = "";
                    }
                    Spannable spannableLine = new SpannableString(
                            currentLyricLine);

                    // Colours from this note's start index up to the next note's start. The index
                    // list must therefore have one more entry than the note times. For example,
                    // "hello world" with indexes [0,6,11] and times [1000,1500]: at 1000 ms "hello
                    // " is coloured, at 1500 ms "world" is.
                    int start = lyricLines.get(lineIndex).getNotesForLine()
                            .getNotesStartIndexList().get(noteIndex);
                    int end = lyricLines.get(lineIndex).getNotesForLine()
                            .getNotesStartIndexList().get(noteIndex + 1);
                    Log.i("LYRICS ANIM", " " + start + " " + end + " "
                            + currentLyricLine.length() + " " + nextNoteTime);

                    // A fixed highlight colour, recreated on a new span each time, so only the
                    // current note is coloured.
                    spannableLine.setSpan(new ForegroundColorSpan(0xfff06292),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lyricLineView.setText(spannableLine);
                    nextLineView.setText(nextLyricLine);
                    noteIndex++;

                    // After the last note of a line, the cursor moves to note 0 of the next line.
                    // In the example, noteIndex reaches 2, which equals the two times, so
                    // lineIndex goes up.
                    if (noteIndex == lyricLines.get(lineIndex).getNotesForLine()
                            .getNotesStartTime().size()) {
                        lineIndex++;
                        noteIndex = 0;
                    }

                    // After the final line there is no next deadline, and nextNoteTime keeps its
                    // last value.
                    if (lineIndex < lyricLines.size())
                        nextNoteTime = lyricLines.get(lineIndex)
                                .getNotesForLine().getNotesStartTime()
                                .get(noteIndex);
                }
            }
        });
    }

    /**
     * Pairs with onPause. After the countdown, the player layout is shown so that a paused
     * audition can be resumed by hand.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (countdownFinished) {
            playerLayout.setVisibility(View.VISIBLE);
        } else if (countdown != null) {
            // A countdown that onPause stopped starts again.
            countdown.start();
        }
        // Without a camera feature the screen ends, even after setup has already run.
        if (!hasCamera(context)) {
            Toast toast = Toast.makeText(context,
                    "Sorry, your phone does not have a camera!",
                    Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    /**
     * Pausing mid-audition does the same work as the pause branch of the play/pause button, but
     * sets the flag directly instead of toggling it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(headsetReceiver);
        // The countdown does not run on while the screen is hidden.
        if (!countdownFinished && countdown != null) {
            countdown.cancel();
        }
        if (countdownFinished && isPlaying) {
            try {
                // Checked because finishAudition may already have released the player and set it
                // to null.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioRecorder.setRecording(false);
            lyricsAnimation.pause();
            progressAnimator.pause();
            playPauseButton.setImageResource(R.drawable.play_icon);
            isPlaying = false;
            stopRecording();
        }
    }

    /**
     * Null until the start button runs startCountdown.
     */
    private CountDownTimer countdown;

    /**
     * Here mediaPlayer is only released; finishAudition already set it to null when the audition
     * ended normally.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A quit lets go of the countdown, the microphone and the player.
        if (countdown != null) {
            countdown.cancel();
        }
        if (audioRecorder != null) {
            audioRecorder.setRecording(false);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Counts down, then starts every part of the audition at the same moment. setupLyricsView's
     * posted Runnable has to have built lyricsAnimation before onFinish uses it.
     */
    private void startCountdown() {
        final TextView countdownView = (TextView) findViewById(R.id.textViewCountdown);

        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        anim.setDuration(1000);

        findViewById(R.id.layoutAuditionBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutAnimations).setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.VISIBLE);

        // Four seconds in total, ticking every 1200 ms.
        countdown = new CountDownTimer(4000, 1200) {

            public void onTick(long millisUntilFinished) {

                Log.i("COUNTDOWN", String.valueOf(millisUntilFinished / 1000)
                        + String.valueOf(millisUntilFinished));
                // Integer division shows whole seconds left. For example, 2800 ms shows 2 and 1600
                // ms shows 1.
                int count = (int) (millisUntilFinished / 1000);

                countdownView.setText(String.valueOf(count));

            }

            public void onFinish() {
                countdownView.setText("GO!!");
                countdownView.startAnimation(anim);
                countdownFinished = true;

                // Video starts first; if prepareRecorder fails, the screen is finished.
                if (isCameraOn) {
                    startRecording();
                }

                // Microphone, playback, notes scroll and progress ticker all start in this one
                // callback, which is the audition's time zero.
                isPlaying = true;
                audioRecorder.setRecording(isPlaying);
                mediaPlayer.start();
                lyricsView.startAnimation(lyricsAnimation);
                progressAnimator.start();

                // The recording row is created here. finishAudition later updates its duration
                // through recordingStore, so it must not run before the countdown finishes.
                recordingStore = new GSharpDatabaseHelper();
                recordingStore.insertRecording(recording);
                recordingStore.insertSong(song);


                // The controls appear one second after GO. Play/pause hides again three seconds
                // later, while stop stays visible.
                new Handler().postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        playPauseButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                playPauseButton.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                }, 1000);


            }
        }.start();
        // Logged as soon as the timer is started; the timer runs on its own afterwards.
        Log.i("COUNTDOWN", "Finished");
    }

    // Single tap detection. Toggles the controls (shown for 3 sec) while recording.
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Log.i("Screen Touched", "TRUE");
        if (isRecording && me.getAction() == MotionEvent.ACTION_UP) {
            if (playPauseButton.isShown()) {
                playPauseButton.setVisibility(View.GONE);
            } else {
                playPauseButton.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playPauseButton.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
        // Returning true consumes every touch that reaches the activity.
        return true;

    }

    /**
     * Places the notes view 72dp from the left and scrolls it left by its full width. The
     * animation can only be built after layout, so that happens in post().
     */
    private void setupLyricsView() {
        lyricsView = new NotesView(this, lyrics);
        LayoutParams lpNotes = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpNotes.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpNotes.leftMargin = AppUtils.dpToPx(this, 72);
        notesAnimLayout.addView(lyricsView, lpNotes);
        lyricsView.post(new Runnable() {

            @Override
            public void run() {
                // getActualWidth is read after layout so it reflects the measured content. The
                // animation moves the view by exactly that many pixels.
                int actualNotesWidth = lyricsView.getActualWidth();
                lyricsAnimation = new PausableTranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.ABSOLUTE,
                        -actualNotesWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                // A linear interpolator keeps the scroll speed constant, so notes pass at a rate
                // tied to elapsed time.
                lyricsAnimation.setInterpolator(new LinearInterpolator());

                lyricsAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the scroll ends, the notes area is hidden.
                        notesAnimLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The scroll lasts as long as NotesView reports for the lyrics.
                lyricsAnimation.setDuration(lyricsView.getDuration());
            }
        });
    }

    /**
     * The system back key asks for confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Called once from onCreate, so a preview is showing before the camera toggle is used.
     */
    public void initCameraPreview() {
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
        cameraPreview = new CameraPreview(this, 1);
        cameraContainer.addView(cameraPreview);
    }

    /**
     * Builds a fresh MediaRecorder for one video segment. The calls follow MediaRecorder's
     * required order: the camera is unlocked and handed over, then source, format, encoders, size,
     * output and preview are set, then prepare. No audio source is set, so the file has video
     * only; the voice comes from AudioRecorder.
     */
    private boolean prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        // A 270° rotation hint is written into the output file.
        mediaRecorder.setOrientationHint(270);
        cameraPreview.camera.unlock();
        mediaRecorder.setCamera(cameraPreview.camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile camcorderProfile = CamcorderProfile
                .get(CamcorderProfile.QUALITY_480P);
        mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
        mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
        // Uses a fifth of the 480p profile's bitrate. For example, a 2,000,000 bps profile records
        // at 400,000 bps.
        mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate / 5);
        mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth,
                camcorderProfile.videoFrameHeight);

        // Each prepare writes to whatever path the recording returns at that moment, so whether a
        // resume overwrites the file depends on Recording.
        userVideoPath = recording.getVideoPath();
        mediaRecorder.setOutputFile(userVideoPath);
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("PrepareVideo", "IllegalStateException preparing MediaRecorder: "
                    + e.getMessage()
            );
            // On either failure the recorder is released and the camera locked again before
            // returning false.
            releaseRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("PrepareVideo", "IOException preparing MediaRecorder: "
                            + e.getMessage()
            );
            releaseRecorder();
            return false;
        }

        return true;
    }

    /**
     * Resets and releases the recorder, then locks the camera so the preview owns it again.
     * Setting the field to null makes a second call do nothing.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            cameraPreview.camera.lock();
        }
    }

    public void startRecording() {

        // After a failed prepare the screen ends and nothing is started. A failed start is logged
        // and the recorder released, so stopping has nothing to stop.
        if (!prepareRecorder()) {
            Toast.makeText(this, "Fail in prepareMediaRecorder()!\n - Ended -",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The start is posted to the UI thread. If it throws, the recorder is released so that no
        // half-started recorder is left.
        StartAuditionActivityNew.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mediaRecorder.start();
                } catch (Exception e) {
                    Log.i("VideoRecorder Starter", "Exception in thread");
                    releaseRecorder();
                }
            }
        });
        isRecording = true;
    }

    /**
     * Does nothing to the camera when no recorder exists. Either way, isRecording ends up false.
     */
    public void stopRecording() {
        if (mediaRecorder != null) {
            // stop() throws when no data was recorded yet; the recorder is released either way.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.i("VideoRecorder Stopper", "Nothing recorded: " + e.getMessage());
            }
            releaseRecorder();
            cameraPreview.camera.lock();
        }
        isRecording = false;
    }

    /**
     * Only checks the package manager's camera feature flag; it doesn't open the camera.
     */
    private boolean hasCamera(Context context) {
        // check if the device has camera
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBytes(byte[] bytes) {
    }

    /**
     * finishTime is in milliseconds. Everything is stopped and the player released before the
     * vocal take is saved. The score card opens only if saving succeeds, and the screen finishes
     * either way.
     */
    private void finishAudition(int finishTime) {

        lyricsAnimation.cancel();
        notesAnimLayout.setVisibility(View.GONE);
        progressAnimator.cancel();
        // Video is stopped only for a camera-on audition; the microphone is stopped in every case.
        if (isCameraOn) {
            stopRecording();
        }
        audioRecorder.setRecording(false);

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        // saveRecording writes the captured vocal audio to recording.vocalPath. Its result decides
        // whether the score card opens.
        if (audioRecorder.saveRecording(recording.vocalPath)) {
            Intent scoreCardIntent = new Intent(StartAuditionActivityNew.this,
                    ScoreCardActivityNew.class);
            recording.setDuration(AppUtils.formatDuration(finishTime));
            recording.setStatus(AppConfig.statusRecorded);
            // Updates the row inserted when the countdown ended, storing the recorded status and
            // the formatted length.
            recordingStore.updateDuration(recording.id, recording.getStatus(),
                    AppUtils.formatDuration(finishTime));
            // The score card receives the same song extras this screen got, plus the duration, the
            // video path and the Recording itself.
            scoreCardIntent.putExtra("duration", AppUtils.formatDuration(finishTime));
            scoreCardIntent.putExtra("song_id", songId);
            scoreCardIntent.putExtra("video_path", videoPath);
            scoreCardIntent.putStringArrayListExtra("song_artists", songArtists);
            scoreCardIntent.putExtra("song_title", songTitle);
            scoreCardIntent.putExtra("song_album", songAlbum);
            scoreCardIntent.putExtra("lyricsObj", lyrics);
            scoreCardIntent.putExtra("user_video_path", userVideoPath);
            scoreCardIntent.putExtra("recordingObj", recording);
            scoreCardIntent.putExtra("isCollab", isCollab);
            this.startActivity(scoreCardIntent);
        }
        finish();
    }

}
