/*
 * Previews a recorded performance with a chosen voice effect and volume mix before it moves on to
 * the score card. A MediaPlayer plays either the recorded video or the muted vocal file on the
 * SurfaceView and drives timing and the controller. A background thread pulls mixed chunks of
 * vocal and karaoke audio from AudioMixer and writes them to an AudioTrack, but only while the
 * player is playing. The seek bars and effect radio group write shared fields that the thread
 * reads for every chunk. The surface must exist first: surfaceCreated prepares the player, and
 * onPrepared then starts both the player and the mixing thread.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.models.VoiceEffect;
import com.valnovio.gsharpaudition.models.VoiceEffects;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.AudioMixer;
import com.valnovio.gsharpaudition.utils.MediaControllerView;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddEffectsActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaControllerView.PlayerControl {

    public SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    EditText editText;
    MediaControllerView controller;
    ArrayList<VoiceEffect> effects;
    /**
     * The master bar scales the AudioTrack output directly, the vocal and karaoke bars set gains
     * that go into the mixer, and the effect bar sets the effect strength.
     */
    SeekBar masterSeekBar, vocalSeekBar, karaokeSeekBar, effectSeekBar;
    AudioTrack audioTrack;
    RadioGroup effectGroup;
    boolean isActive = false;
    String songId;
    ImageView backButton, posterImage;
    /**
     * Listeners write these on the UI thread and the playback thread reads them for each chunk, so
     * a change is heard from the next chunk on.
     */
    float effectValue = 0, vocalVolume = 1.0f, karaokeVolume = 1.0f;
    /**
     * Maps a bar's 0..1 fraction to a gain of 0..2, so the bar's midpoint gives unity gain; with a
     * max of 100, progress 50 gives 0.5 * 2 = 1.0.
     */
    int volumeScale = 2;
    /**
     * This initial size is replaced in onCreate by the mixer's input sample size, and then by each
     * chunk the mixer returns.
     */
    byte[] audioBuffer = new byte[1296];
    VoiceEffect selectedEffect;
    Button applyButton;
    private Recording recording;
    private String userVideoPath;
    private MediaPlayer mediaPlayer;
    private int sampleRate = AppConfig.sampleRate;
    private Thread playbackThread;
    private Intent intent;
    AudioMixer mixer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_effects);

        //Get the required bundle content
        intent = getIntent();
        songId = intent.getStringExtra("song_id");
        userVideoPath = intent.getStringExtra("user_video_path");
        // The recording extra must be present, because its vocal path and video flag are used
        // without a null check.
        recording = (Recording) intent.getExtras().getSerializable("recordingObj");

        //Views
        posterImage = (ImageView) findViewById(R.id.songIconPoster);
        backButton = (ImageView) findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applyButton = (Button) findViewById(R.id.buttonApplyEffects);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the incoming intent, so extras such as song_id and user_video_path pass
                // through to the score card along with the new values.
                intent.setClass(AddEffectsActivity.this, ScoreCardActivity.class);

                //Put all volume values as well as the selected effect and other values into the intent
                intent.putExtra("vocal_volume", vocalVolume);
                intent.putExtra("karaoke_volume", karaokeVolume);
                intent.putExtra("selected_effect", selectedEffect);
                intent.putExtra("effect_value", effectValue);
                intent.putExtra("recordingObj", recording);

                startActivity(intent);
                // Finishing removes this screen, and onDestroy then stops the playback thread and
                // releases the player.
                finish();
            }
        });

        //Video Surface View
        surfaceView = (SurfaceView) findViewById(R.id.SurfaceViewAddEffects);
        FrameLayout layout = (FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles the controller, and returning true consumes the rest of
                // the gesture, so one tap toggles it once.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controller != null) {
                        if (controller.isShowing()) {
                            controller.hide();
                        } else
                            controller.show(1500);
                    }
                }
                return true;
            }
        });

        //Video player controller
        controller = new MediaControllerView(this);

        effectGroup = (RadioGroup) findViewById(R.id.radioGrpEffects);
        effectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                selectEffect(checkedId);
            }
        });

        //Seek bars for volume level adjustment
        masterSeekBar = (SeekBar) findViewById(R.id.seekBarVol);
        vocalSeekBar = (SeekBar) findViewById(R.id.seekBarVocalVol);
        karaokeSeekBar = (SeekBar) findViewById(R.id.seekBarKaraokeVol);
        effectSeekBar = (SeekBar) findViewById(R.id.seekBarEffectValue);

        effects = VoiceEffects.getAllEffects();

        //TODO Handle null vocal path (if user did not sing)
        String vocalPath = recording.getVocalPath();
        String karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.karaokeType);

        // If the song has no karaoke WAV, the song's vocal-type WAV is mixed in its place.
        File file = new File(karaokePath);
        if (!file.exists()) {
            karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
            Log.w("MIXING", "with vocal karaoke");
        }

        // Both input files are read as 16-bit mono at the app sample rate, and the mixer is asked
        // for stereo output.
        mixer = new AudioMixer(vocalPath, karaokePath, sampleRate, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, 160, AudioMixer.CHANNEL_STEREO);

        audioBuffer = new byte[mixer.getInputSampleSize()];

        masterSeekBar.setMax(100);
        masterSeekBar.setProgress(100);

        masterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 of 100 gives 0.4 on both channels; this changes only the track that
                // currently exists.
                float newVol = progress / (float) seekBar.getMax();
                if (audioTrack != null)
                    audioTrack.setStereoVolume(newVol, newVol);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        vocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float newVol = progress / (float) seekBar.getMax();
                // With a max of 100, progress 75 gives 0.75 * 2 = 1.5, boosting the vocal above
                // its recorded level.
                vocalVolume = newVol * volumeScale;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        karaokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float newVol = progress / (float) seekBar.getMax();
                karaokeVolume = newVol * volumeScale;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float newVal = progress / (float) seekBar.getMax();
                // With a max of 100 and an effect maximum M, progress 25 gives 0.25 * M.
                // selectedEffect is already set before the bar first changes.
                effectValue = newVal * selectedEffect.getMaxValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        initSurface();

        // Keeps selectedEffect non-null even when an unknown id falls into selectEffect's default
        // branch, which leaves the previous value in place.
        selectedEffect = effects.get(0);
        effectGroup.check(R.id.radioEffectNone);
        editText = (EditText) findViewById(R.id.editText);
    }

    //Method handling RadioGroup item changes
    private void selectEffect(int id) {
        // The radio ids map to list indices 0..4, so the order of VoiceEffects.getAllEffects()
        // must match these buttons.
        switch (id) {
            case R.id.radioEffectNone:
                selectedEffect = effects.get(0);
                break;

            case R.id.radioEffectHighPitch:
                selectedEffect = effects.get(1);
                break;

            case R.id.radioEffectLowPitch:
                selectedEffect = effects.get(2);
                break;

            case R.id.radioEffectEcho:
                selectedEffect = effects.get(3);
                break;

            case R.id.radioEffectHall:
                selectedEffect = effects.get(4);
                break;

            default:
                //TODO Invalid radio button - Extend additional RadioButton here
                break;
        }

        // setProgress(50) fires the bar's listener only when the progress actually changes, and
        // that listener overwrites this default with half of the effect's maximum. The default
        // therefore survives only when the bar is already at 50.
        effectValue = selectedEffect.getDefaultValue();
        effectSeekBar.setProgress(50);
    }

    //Streams the mixed audio while the player is playing
    public void startPlayback() {
        // A new prepare replaces the thread and track of the one before.
        AppUtils.stopThread(playbackThread);
        playbackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The track gets the smallest buffer the device accepts for mono 16-bit
                    // output, which keeps latency after a seek or volume change low.
                    int bufferSize = AudioTrack.getMinBufferSize(AppConfig.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AppConfig.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                    // A new track starts at full volume, and the master bar's setting reaches it
                    // only on the bar's next change.
                    audioTrack.setStereoVolume(1f, 1f);
                    audioTrack.flush();
                    audioTrack.play();

                    // Runs until AppUtils.stopThread interrupts it; the track is released when it ends.
                    while (!Thread.currentThread().isInterrupted()) {
                        // The player is checked on every pass because releasePlayer sets it to
                        // null. While paused or stopped the loop sleeps 10 ms per pass, so the
                        // mixer position does not advance.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            audioBuffer = mixer.readNextChunk(selectedEffect.getEffectId(), effectValue, vocalVolume, karaokeVolume);
                            if (audioBuffer != null) {
                                // In MODE_STREAM a write blocks until the track has room, which
                                // paces the mixer reads to the playback rate.
                                audioTrack.write(audioBuffer, 0, audioBuffer.length);
                            }
                        } else
                            Thread.sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (audioTrack != null)
                        audioTrack.release();
                }
            }
        });
        playbackThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String getNewVocalPath() {
        String sdDir = Environment.getExternalStorageDirectory().getPath();

        File outputFile = new File(sdDir, AppConfig.appFolder
                + "/" + AppConfig.recordingsFolder + "/"
                + "effect_applied_audio.wav");

        return outputFile.getAbsolutePath();
    }

    public void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        try {

            // Without video, the vocal file is played only to keep time and drive the controller,
            // and the poster image fills the screen.
            if (recording.isVideoEnabled()) {
                mediaPlayer.setDataSource(recording.getVideoPath());
            } else {
                mediaPlayer.setDataSource(recording.getVocalPath());
                // Muted because the audible sound comes from the mixed AudioTrack; otherwise the
                // raw vocal would play twice.
                mediaPlayer.setVolume(0, 0);

                Picasso.with(this)
                        .load(AppConfig.songIconUrl(songId, "true"))
                        .into(posterImage);
                posterImage.setVisibility(View.VISIBLE);
            }

            // The synchronous prepare must finish before fitVideoSize, since the video dimensions
            // are known only once the player is prepared.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            fitVideoSize();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    controller.playButton.setImageResource(R.drawable.player_play_ic);
                    // Rewinding the mixer makes the next play start the mix from the beginning, in
                    // step with the player's restart.
                    mixer.rewind();
                    controller.show(3000);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The controller receives this activity as its PlayerControl, so its buttons call the
        // start, pause and seekTo methods below.
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout));
        mediaPlayer.start();
        // The mixing thread starts only once the player is running, so both begin at position
        // zero.
        startPlayback();

		/*
		Handler for initialising the MediaController
		with player for the first time
		*/
        controller.show(1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause sets the player to null, and the playback thread then idles instead
        // of mixing.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.stopThread(playbackThread);
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fitVideoSize() {
        // A 1280x720 video in a 300 px tall surface gives 1.777 * 300, so the surface becomes 533
        // px wide.
        float videoProportion = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) (videoProportion * lp.height);
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
        // Converts milliseconds to a byte offset in 16-bit mono data (2 bytes per sample); the
        // long cast keeps the product from overflowing int. At 44100 Hz, 1500 ms gives 44100 *
        // 1500 * 2 / 1000 = 132300.
        mixer.seekTo((long) sampleRate * pos * 2 / 1000);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The player reads a file by path, so there is no buffering progress to report.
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
    public void toggleFullScreen() {

    }
}
