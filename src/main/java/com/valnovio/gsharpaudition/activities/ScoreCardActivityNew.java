/*
 * Shows a just-recorded performance, uploads its vocal for a score and lets the user preview it
 * with an effect and volume mix before saving, discarding or submitting it. onCreate reads the
 * song and Recording from the intent and builds an AudioMixer over the vocal WAV and the karaoke
 * WAV, falling back to the vocal-type WAV when no karaoke file exists. It then starts a
 * VocalUploadTask whose JSON callback stops the sweeping needle, shows the score and reveals the
 * action buttons. During preview a MediaPlayer plays the video, or the muted vocal when there is
 * no video, and a background thread writes mixed chunks to an AudioTrack while the player runs.
 * Saving hands a video recording to UploadRecordingIntentService and mixes an audio-only one in
 * MixingTask; either outcome sets the shared saved flag, which gates submission and picks the quit
 * message.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.callbacks.StateCallback;
import com.valnovio.gsharpaudition.models.VoiceEffect;
import com.valnovio.gsharpaudition.models.VoiceEffects;
import com.valnovio.gsharpaudition.receivers.RecordingMixingCompletedReceiver;
import com.valnovio.gsharpaudition.services.UploadRecordingIntentService;
import com.valnovio.gsharpaudition.tasks.VocalUploadTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.AudioMixer;
import com.valnovio.gsharpaudition.utils.GSharpApplication;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.MediaControllerView;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaControllerView.PlayerControl so the on-screen controller drives the MediaPlayer
 * through start, pause, seekTo and the other overrides below, and SurfaceHolder.Callback so the
 * player is built once the video surface exists.
 */
public class ScoreCardActivityNew extends BaseActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaControllerView.PlayerControl{

    ImageView backButton,posterView;
    LinearLayout rootLayout;

    public SurfaceView videoSurface;
    private SurfaceHolder surfaceHolder;
    MediaControllerView mediaController;
    private MediaPlayer mediaPlayer;
    Button applyEffectsButton;


    SeekBar volumeBar,vocalVolumeBar,karaokeVolumeBar, effectValueBar;
    RadioGroup effectGroup;

    /**
     * Used both to build the mixer and to convert a seek time in milliseconds into a byte offset
     * in seekTo.
     */
    private int sampleRate = AppConfig.sampleRate;

    AudioMixer audioMixer;

    /**
     * Stays -1 until onPause finds the player running and records its position; onStart only logs
     * it.
     */
    int playbackPosition=-1;

    /**
     * Strength passed to the mixer with each chunk; applyEffect resets it to the chosen effect's
     * default and the effect bar rescales it.
     */
    float effectValue = 0;

    /**
     * Read by the audio thread on every chunk and by the effect bar listener, so it is given a
     * value in onCreate before any playback starts.
     */
    VoiceEffect selectedEffect;
    ArrayList<VoiceEffect> effects;

    AudioTrack audioTrack;

    private Intent intent;

    /**
     * The vocal and karaoke gains start at 1 and are set by their bars to fraction times
     * volumeScale, so they range from 0 to 2; a bar at half its max gives 0.5 * 2 = 1.0.
     */
    float vocalVolume = 1;
    float karaokeVolume = 1;
    int volumeScale = 2;

    /**
     * Replaced in onCreate by a buffer of the mixer's input sample size, and then by each chunk
     * that readNextChunk returns.
     */
    byte[] audioBuffer = new byte[1296];

    /**
     * At most one playback thread is kept here; startAudioThread stops the current one before it
     * assigns a new one.
     */
    private Thread audioThread;
    private String userVideoPath;
    /**
     * Read from the intent and only passed on to the upload service.
     */
    private boolean isCollab=false;

    TextView songNameView;
    TextView artistView;
    TextView albumView;

    ImageView scoreNeedle;
    /**
     * Endless sweep shown while the score is pending; showScoreAnimation clears it.
     */
    RotateAnimation needleAnimation;

    String songId;


    ImageView discardButton;
    TextView saveButtonText;
    TextView deleteButtonText;
    TextView submitButtonText;
    TextView waitView;
    TextView savingText;


    private GSharpDatabaseHelper recordingStore;

    /**
     * Deserialized from the "recordingObj" extra; its status, vocal id and score are updated here
     * and mirrored to recordingStore through the recording's id.
     */
    private Recording recording;

    /**
     * Always "amateur" by the time the uploader is built, which sends it with the vocal.
     */
    private String performerType;

    AppUtils feedbackHelper;
    RecordingMixingCompletedReceiver mixingReceiver;
    /**
     * Kept so onDestroy can remove this callback from the application object.
     */
    StateCallback mixingListener;

    VocalUploadTask uploader;
    EditText commentField;
    TextView scoreView,tipView;

    Button submitRecordButton,submitForAuditionButton;
    LinearLayout saveButtonLayout;
    LinearLayout submitButtonLayout;

    /**
     * Null until the upload callback stores the server's "vocal_id"; it is then forwarded to the
     * upload service when saving a video.
     */
    String vocalId;
    String scoreText;

    ArrayList<String> singers;

    String songTitle;
    String songAlbum;
    boolean recordingPending =false;

    /**
     * Holds the result of the last deleteRecording call made from the discard dialog.
     */
    boolean deleteSucceeded=false;

    /**
     * Becomes true when a save finishes, either through mixingListener or
     * MixingTask.onPostExecute; submission is refused and the stronger quit warning is shown while
     * it is false.
     */
    boolean saved=false;
    /**
     * Counts successful saves reported through mixingListener.
     */
    int savedCount=0;


    /**
     * The setup order matters: the recording and mixer must exist before setupSurface, because
     * surfaceCreated reads both, and selectedEffect and effectValueBar must be set before
     * effectGroup.check fires applyEffect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_card_new);
        intent = getIntent();

        performerType = "amateur";


        // Sent to the uploader with a "0" prepended, so an extra of "125" is sent as "0125".
        String duration = intent.getStringExtra("duration");
        songId = intent.getStringExtra("song_id");
        singers = intent.getStringArrayListExtra("song_artists");
        songAlbum = intent.getStringExtra("song_album");
        songTitle=intent.getExtras().getString("song_title");


        songNameView = findViewById(R.id.songName_card);
        albumView = findViewById(R.id.songAlbum_card);
        artistView = findViewById(R.id.songArtist_card);

        submitRecordButton = findViewById(R.id.submitRecordButton);
        discardButton = findViewById(R.id.discardButton);
        submitForAuditionButton = findViewById(R.id.submitRecordForAuditionButton);
        tipView=findViewById(R.id.tipToSaveRecordTextView);
        saveButtonLayout=findViewById(R.id.saveButtonLinearLayout);
        submitButtonLayout=findViewById(R.id.submitButtonLinearLayout);
        saveButtonText=findViewById(R.id.saveButtonText);
        deleteButtonText=findViewById(R.id.deleteButtonText);
        submitButtonText=findViewById(R.id.submitButtonText);
        savingText=findViewById(R.id.isSavingTextView);
        scoreNeedle = findViewById(R.id.score_needle);

        songNameView.setText(songTitle);

        // Joins the singers with " , " and no separator after the last one, so ["A", "B", "C"]
        // gives "A , B , C"; the "song_artists" extra must be present or size() throws.
        String artist="";
        for(int i = 0; i< singers.size(); i++){
            if(i<singers.size()-1)
                artist+=singers.get(i)+" , ";
            else
                artist+=singers.get(i);
        }

        artistView.setText("Singers:"+" "+artist);
        albumView.setText("Album:"+" "+songAlbum);

        userVideoPath = intent.getStringExtra("user_video_path");
        isCollab=intent.getExtras().getBoolean("isCollab");

        // The "recordingObj" extra is required; its vocal path is read a few lines below to build
        // the mixer.
        recording =(Recording) intent.getExtras().getSerializable("recordingObj");

        posterView=findViewById(R.id.songIconPoster);
        scoreView = findViewById(R.id.score);
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);

        waitView = (TextView)findViewById(R.id.waitText);

        recordingStore = new GSharpDatabaseHelper();

        backButton =  (ImageView)findViewById(R.id.backBtn);
        // Same dialog as onBackPressed: the message depends on whether a save has finished, and
        // only the positive button finishes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreCardActivityNew.this);
                if(saved){
                    builder.setTitle("Quit Audition")
                            .setIcon(null)
                            .setMessage("Are you sure you want to quit?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stop the activity
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
                else {
                    builder.setTitle("Quit Audition")
                            .setIcon(null)
                            .setMessage(getString(R.string.press_back_button))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stop the activity
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            }
        });

        applyEffectsButton = (Button) findViewById(R.id.buttonApplyEffects);

        applyEffectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the incoming intent, so every original extra travels to ScoreCardActivity
                // together with the current gains, effect, effect value and recording; this
                // activity then finishes.
                intent.setClass(ScoreCardActivityNew.this, ScoreCardActivity.class);
                intent.putExtra("vocal_volume", vocalVolume);
                intent.putExtra("karaoke_volume", karaokeVolume);
                intent.putExtra("selected_effect", selectedEffect);
                intent.putExtra("effect_value", effectValue);
                intent.putExtra("recordingObj", recording);
                startActivity(intent);
                finish();
            }
        });


        videoSurface = (SurfaceView) findViewById(R.id.SurfaceViewAddEffects);
        FrameLayout view = (FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout);
        // Tapping the video frame toggles the controller, showing it for 1.5 s; returning true
        // consumes every touch on the frame.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
                    if(mediaController.isShowing())
                        mediaController.hide();
                    else
                        mediaController.show(1500);

                }
                return true;
            }
        });



        mediaController = new MediaControllerView(this);
        effectGroup = (RadioGroup) findViewById(R.id.radioGrpEffects);
        effectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyEffect(checkedId);
            }
        });

        volumeBar = (SeekBar) findViewById(R.id.seekBarVol);
        vocalVolumeBar = (SeekBar) findViewById(R.id.seekBarVocalVol);
        karaokeVolumeBar = (SeekBar) findViewById(R.id.seekBarKaraokeVol);
        effectValueBar = (SeekBar) findViewById(R.id.seekBarEffectValue);

        effects = VoiceEffects.getAllEffects();
        String vocalsPath = recording.getVocalPath();
        String karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.karaokeType);

        // When no karaoke WAV exists for the song, the vocal-type WAV is mixed in as the backing
        // track instead.
        if(!new File(karaokePath).exists()) {
            karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
            Log.w("MIXING","with vocal karaoke");
        }

        audioMixer = new AudioMixer(vocalsPath, karaokePath, sampleRate, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                160, AudioMixer.CHANNEL_STEREO);
        // The audio thread's buffer is sized to whatever input sample size the mixer reports.
        audioBuffer = new byte[audioMixer.getInputSampleSize()];

        // The master bar runs 0 to 100 and maps to AudioTrack volume 0.0 to 1.0, for example 40
        // gives 0.4; it has no effect until a track exists.
        volumeBar.setMax(100);
        volumeBar.setProgress(100);


        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float vol = (float)progress / seekBar.getMax();
                if (audioTrack != null)
                    audioTrack.setStereoVolume(vol, vol);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        vocalVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float vol = (float)progress / seekBar.getMax();
                vocalVolume = vol * volumeScale;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        karaokeVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float vol = (float)progress / seekBar.getMax();
                karaokeVolume = vol * volumeScale;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        effectValueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scales the bar fraction by the effect's maximum, so progress 50 of 100 with a
                // max of 10 gives 5.0.
                effectValue = (float)progress / seekBar.getMax() * selectedEffect.getMaxValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only registers the surface callback; the player is created later, in surfaceCreated.
        setupSurface();
        // Assigned before the check so selectedEffect is non-null even if checking the already
        // selected button does not call the listener.
        selectedEffect = effects.get(0);

        effectGroup.check(R.id.radioEffectNone);


        commentField = (EditText) findViewById(R.id.editText);


        feedbackHelper = new AppUtils();
        mixingReceiver= new RecordingMixingCompletedReceiver();
        savedCount=0;


        // Registered on the application object, which calls back with a save result: true hides
        // the save controls, marks the recording saved and shows two confirmations, and false
        // restores the Save label, re-enables the button and shows an error dialog.
        GSharpApplication.getInstance().setRecordingMixingCompletedListener(mixingListener = new StateCallback() {
            @Override
            public void onState(boolean recordMixingDone) {
                Log.i("recordMixingDone", "recordMixingDone into receiver into score");
                if (recordMixingDone) {
                    saveButtonLayout.setVisibility(View.GONE);
                    saveButtonText.setVisibility(View.GONE);
                    savingText.setText("Your recording has been saved successfully.");
                    submitRecordButton.setVisibility(View.GONE);
                    saved=true;
                    Log.i("recordMixingDone", "recordMixingDone into receiver when true into score");
                    Snackbar.make(rootLayout, getString(R.string.save_successfull), Snackbar.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(),getString(R.string.save_successfull), Toast.LENGTH_LONG).show();
                    savedCount=savedCount+1;

                } else {
                    saveButtonText.setText("Save");
                    submitRecordButton.setEnabled(true);
                    feedbackHelper.showInfoDialog(ScoreCardActivityNew.this, getString(R.string.save_unsuccessfull));
                }
            }
        });


        // Sends the song id, the user id held in PrefsManager, the prefixed duration and the
        // performer type; the JsonCallback below receives the server's reply.
        uploader = new VocalUploadTask(this, songId, PrefsManager.getInstance(this).getGisID(), "0" + duration, performerType, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) {
                // On a valid response, stores the vocal id and score (statusScored) and
                // reveals the discard, save and submit controls. A missing "vocal_id" or "score"
                // key lands in the catch. That only hides the wait text, so the needle keeps
                // sweeping and the controls stay hidden.
                try {
                    Log.i("SYNCMEDIASCORE", "Upload Vocals response: " + json.toString(4));
                    vocalId = json.getString("vocal_id");
                    // Kept as the decimal string of the integer score, because showScoreAnimation
                    // and the store update both take a string.
                    scoreText = String.valueOf(json.getInt("score"));
                    showScoreAnimation(scoreText);
                    waitView.setVisibility(View.GONE);
                    scoreView.setVisibility(View.VISIBLE);
                    scoreView.setText(scoreText);

                    recording.setStatus(AppConfig.statusScored);
                    recording.setVocalId(vocalId);
                    Log.i("SYNCMEDIASCORE","String value: "+scoreText);
                    Log.i("SYNCMEDIASCORE","String value: "+Integer.parseInt(scoreText));
                    recording.setScore(Integer.parseInt(scoreText));
                    Log.i("SYNCMEDIASCORE","String value: "+recording.score);
                    recordingStore.updateVocalIdAndScore(recording.id, AppConfig.statusScored,vocalId,scoreText);
                    discardButton.setVisibility(View.VISIBLE);
                    saveButtonLayout.setVisibility(View.VISIBLE);
                    submitButtonLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    waitView.setVisibility(View.GONE);
                    Toast.makeText(ScoreCardActivityNew.this, "Could not get score", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // The needle starts sweeping before the upload runs, so it moves until the callback
        // replaces the sweep with the score animation.
        uploader.setRecordingItem(recording);
        initNeedleAnimation();
        startNeedleAnimation();
        uploader.runIfOnline();

        // The store is marked as saving before the work starts, and the save button is disabled so
        // a second tap cannot begin another save.
        submitRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardButton.setVisibility(View.GONE);
                // Marks the record as saving (statusSaving) before work starts. Video recordings go
                // to the upload service; audio-only ones are mixed locally.
                recordingStore.updateStatus(recording.id, AppConfig.statusSaving);
                savingText.setVisibility(View.VISIBLE);
                saveButtonText.setText("Saving");
                saveButtonText.setTypeface(null, Typeface.BOLD);
                submitRecordButton.setEnabled(false);

                if (recording.videoEnabled)
                    uploadPendingRecording();
                else
                    new MixingTask().execute();
                tipView.setVisibility(View.GONE);
                // The saved dialog appears as soon as the save starts, not when it finishes.
                feedbackHelper.showSavedDialog(ScoreCardActivityNew.this);


                // Fades the save row from opaque to clear over 1 s and back again, repeating
                // without end, so one full blink takes 2 s.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000); //You can manage the blinking time with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                saveButtonLayout.startAnimation(anim);

            }
        });


        // Asks before deleting; the recording is removed from recordingStore by id, and on success
        // the activity finishes.
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScoreCardActivityNew.this);
                builder.setMessage(getString(R.string.press_delete_button));
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSucceeded = recordingStore.deleteRecording(recording.id);
                        // The save button is disabled during the delete and enabled again in both
                        // outcomes.
                        submitRecordButton.setEnabled(false);
                        if (deleteSucceeded) {
                            submitRecordButton.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.delete_successfull), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            submitRecordButton.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.delete_unsuccessfull), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

       // Only a saved recording can go to the form; a video recording passes its Firebase URI from
       // the store, an audio-only one passes the literal "audio", and CLEAR_TOP drops activities
       // above the form in the task.
       submitForAuditionButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(saved) {

                   Intent formIntent = new Intent(ScoreCardActivityNew.this, FillFormActivity.class);
                   formIntent.putExtra("recordingObjFirebaseVideoPath", recording.videoEnabled ? recordingStore.getFirebaseUri(recording.id) : "audio");
                   formIntent.putExtra("recordingObjId", recording.id);

                   formIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(formIntent);
                    finish();
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.press_submit_button), Toast.LENGTH_LONG).show();
           }
       });
    }


    /**
     * Maps each radio id to a fixed index, so the effects list must hold at least five entries in
     * the order none, high pitch, low pitch, echo, hall; an unknown id keeps the previous effect
     * but still resets its value.
     */
    private void applyEffect(int checkedId) {
        switch(checkedId) {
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
                break;
        }
        // The default value is set first; moving the bar to 50 then lets the bar's listener
        // recompute effectValue whenever the position actually changes.
        effectValue = selectedEffect.getDefaultValue();
        effectValueBar.setProgress(50);
    }



    private void startAudioThread() {
        // A new prepare replaces the thread and track of the one before.
        AppUtils.stopThread(audioThread);
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The track uses the smallest buffer AudioTrack allows for mono 16-bit PCM at
                    // the app's sample rate, and is written in blocking stream mode.
                    int buffSize = AudioTrack.getMinBufferSize(AppConfig.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    // Stored in the field so the master volume bar can reach the live track from
                    // the UI thread; each new track starts at volume 1.0 whatever the bar shows.
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AppConfig.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffSize, AudioTrack.MODE_STREAM);
                    Log.i("audioTrack","intoTHREAD");
                    audioTrack.setStereoVolume(1.0f, 1.0f);
                    audioTrack.flush();
                    audioTrack.play();
                    // The loop runs until AppUtils.stopThread interrupts it, and the track is
                    // released when it ends. Mixer data is pulled only while the player is
                    // playing, so the mix advances in step with the picture.
                    while(!Thread.currentThread().isInterrupted()) {
                        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // The effect, its value and both gains are read fresh on each chunk,
                            // so slider and radio changes reach the sound from the next chunk on.
                            audioBuffer = audioMixer.readNextChunk(selectedEffect.getEffectId(), effectValue, vocalVolume, karaokeVolume);
                            if(audioBuffer != null)
                                audioTrack.write(audioBuffer, 0, audioBuffer.length);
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
        audioThread.start();
    }

    /**
     * Always returns the same absolute path, effect_applied_audio.wav under the app and recordings
     * folders of external storage.
     */
    private String getNewVocalPath() {

        String fileName = "effect_applied_audio.wav";
        String path = Environment.getExternalStorageDirectory().getPath();
        String fullPath = path + "/" + AppConfig.appFolder + "/" + AppConfig.recordingsFolder + "/" + fileName;
        return new File(fullPath).getAbsolutePath();
    }

    public void setupSurface() {
        surfaceHolder = videoSurface.getHolder();
        surfaceHolder.addCallback(this);
        videoSurface.setVisibility(View.VISIBLE);
    }


    /**
     * Any earlier player is released first, so a recreated surface gets a fresh player bound to
     * the current holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);

        try {

            if(recording.isVideoEnabled())
                mediaPlayer.setDataSource(recording.getVideoPath());
            else {
                // Without video the vocal file plays at volume 0, so the player only sets the pace
                // and all sound comes from the mixer's AudioTrack, while the song poster covers
                // the empty surface.
                mediaPlayer.setDataSource(recording.getVocalPath());
                mediaPlayer.setVolume(0,0);
                Picasso.with(this).load(AppConfig.songIconUrl(songId,"true")).into(posterView);
                posterView.setVisibility(View.VISIBLE);

            }

            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Sizes the surface once the player is prepared, because the video dimensions are only
            // known then.
            resizeSurface();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of playback the play icon is restored and the mixer is rewound,
                    // so the next play starts the mix from its beginning, and the controls stay up
                    // for 3 s.
                    mediaController.playButton.setImageResource( R.drawable.player_play_ic);
                    audioMixer.rewind();
                    mediaController.show(3000);
                }
            });
        } catch (IOException e) {
            // A failed data source is only logged; the new player stays in the field unprepared.
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Each prepare starts playback and a new audio thread feeding the mix, in place of the one
     * before.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        mediaController.setMediaPlayer(this);
        // Anchors the controller to the same frame whose taps toggle it.
        mediaController.setAnchorView((FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout));

        mediaPlayer.start();
        Log.i("audioTrack","intoOnPrepare");
        startAudioThread();

        mediaController.show(1500);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the same action that MixingTask broadcasts when mixing finishes; onPause
        // unregisters it, so it is only active while the activity is in the foreground.
        registerReceiver(mixingReceiver,new IntentFilter("com.valnovio.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mixingReceiver);
        // Only a running player is torn down: its position is kept, the field is nulled so the
        // audio thread falls back to sleeping, and the mixer is rewound; a player that is not
        // playing is left as it is.
        if(mediaPlayer!=null) {

            Log.i("onPauseMediaNotNull", "onPauseMediaNotNull");

            if(mediaPlayer.isPlaying())
            {
                playbackPosition=mediaPlayer.getCurrentPosition();
                Log.i("currentTime",String.valueOf(playbackPosition)+"from OnPause");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                audioMixer.rewind();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mediaPlayer!=null)
        {
            Log.i("onStartMediaNotNull", "onStartMediaNotNull");

            Log.i("currentTime",String.valueOf(playbackPosition)+"from OnStart");

        }
        else
        {
            Log.i("onStartMediaNull", "onStartMediaNull");
        }
    }

    /**
     * Stops the audio thread before releasing the player, and removes mixingListener so the
     * application stops calling back into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.stopThread(audioThread);
        releaseMediaPlayer();
        GSharpApplication.getInstance().clearListeners(null, mixingListener);
    }

    /**
     * Calling it again after a release does nothing, because the field is null by then.
     */
    private void releaseMediaPlayer() {
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Keeps the surface height and sets its width from the video aspect, so 1280x720 video in a
     * 300 px tall surface gets width (int)(1.777 * 300) = 533; with no video track both sizes are
     * 0, 0f/0 is NaN, and the cast gives width 0.
     */
    private void resizeSurface() {
        Log.i("VideoHeight","video sizing");
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        Log.i("VideoHeight",String.valueOf(videoHeight));
        Log.i("VideoWidth",String.valueOf(videoWidth));


        float ratio = (float)videoWidth / videoHeight;
        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
        int height = params.height;
        params.width = (int)(ratio * height);
        Log.i("surfaceHeightWidth", "surface height = "+height+"surface width = "+params.width);
        videoSurface.setLayoutParams(params);

    }


    @Override
    public void start() {
        if(mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public void stop() {
        if(mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public void pause() {
        if(mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Reports 0 to the controller whenever no player exists, for example after onPause
        // released it.
        return (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int timeMs) {
        // The mixer is moved with the player so the mix stays aligned with the picture.
        mediaPlayer.seekTo(timeMs);
        // Converts milliseconds to a byte offset at 2 bytes per mono 16-bit sample, so 1500 ms at
        // 44100 Hz gives 1500 * 44100 * 2 / 1000 = 132300; the long cast keeps the product from
        // overflowing an int.
        audioMixer.seekTo((timeMs * (long) sampleRate * 2) / 1000);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Local files only, so the controller is told nothing is buffered.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Both seek checks return false, telling the controller not to offer skip buttons.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void onControlsHidden() {

    }

    /**
     * Copies the video into Pending_upload under the app's private files folder with a random
     * 8-character name, falling back to the original path if the copy fails, then starts the
     * upload service with the song, vocal id, file path, collab flag and recording.
     */
    private void uploadPendingRecording() {
        File pendingDir = new File(this.getFilesDir(), AppConfig.appFolder + "/" + "Pending_upload");
        if (!pendingDir.exists()) {
            pendingDir.mkdirs();
        }

        File pendingTo = new File(pendingDir, getRandomFileName() + ".mp4");
        File pendingFrom = new File(recording.getVideoPath());

        try {
            AppUtils.copyFile(pendingFrom, pendingTo);
        } catch (IOException e) {
            e.printStackTrace();
            pendingTo = pendingFrom;
        }
        Intent uploadIntent = new Intent(this, UploadRecordingIntentService.class);
        uploadIntent.setAction("com.valnovio.gsharpaudition.services.action.upload_new");
        uploadIntent.putExtra("song_id", songId);
        uploadIntent.putExtra("vocalId",vocalId);
        uploadIntent.putExtra("video_file_path", pendingTo.getAbsolutePath());
        uploadIntent.putExtra("isCollab", isCollab);
        uploadIntent.putExtra("recordingObj", recording);
        startService(uploadIntent);
    }

    /**
     * Exports an audio-only recording off the UI thread; doInBackground writes the mix and
     * onPostExecute updates the screen and the stored status on the UI thread.
     */
    private class MixingTask extends AsyncTask<Void, Integer, Void> {
        protected Void doInBackground(Void... params) {
            String vocalsPath = recording.getVocalPath();
            // Uses the same karaoke fallback as onCreate, so preview and export mix the same
            // backing file.
            String karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.karaokeType);
            VoiceEffect effect= new VoiceEffect(0,"",0,0,0);

            if(!new File(karaokePath).exists()) {
                karaokePath = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
                Log.w("MIXING","with vocal karaoke");
            }

            Log.i("MyRecordingPlayerAct", vocalsPath);
            Log.i("MyRecordingPlayerAct", karaokePath);

            AudioMixer mixer = new AudioMixer(
                    vocalsPath,
                    karaokePath,
                    AppConfig.sampleRate, AudioFormat.ENCODING_PCM_16BIT,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    160,
                    AudioMixer.CHANNEL_STEREO
            );

            // The export uses effect value 0 and both gains at 1, so the saved mix ignores the
            // effect and volumes chosen in the preview.
            mixer.exportToFile(effect, 0f, 1f, 1f, recording.getMixedAudioPath());
            Log.i("Video Effects","done Copying wav");

            // statusSaving is written from the background thread once the mixed file is
            // exported.
            recording.setStatus(AppConfig.statusSaving);
            recordingStore.updateStatus(recording.id,AppConfig.statusSaving);

            return null;
        }

        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            Log.i("Mixing_done","Mixing_done");
            savingText.setText("Your recording has been saved successfully.");
            saveButtonLayout.setVisibility(View.GONE);
            saveButtonText.setVisibility(View.GONE);
            Snackbar.make(getWindow().getDecorView().getRootView(), AppConfig.savedSuccessMessage, Snackbar.LENGTH_LONG).show();
            saved=true;

            // Broadcasts the action that this activity's own mixingReceiver is registered for in
            // onResume.
            Intent intent = new Intent();
            intent.setAction("com.valnovio.CUSTOM_INTENT");
            sendBroadcast(intent);

            try {
                // Copies the mixed audio to its final path. Only on success does the status
                // advance to statusSaved and the notification appear. On failure the status stays at
                // statusSaving, although saved is already true.
                AppUtils.copyFile(new File(recording.getMixedAudioPath()), new File(recording.getMixedPath()));
                recording.setStatus(AppConfig.statusSaved);
                recordingStore.updateStatus(recording.id,AppConfig.statusSaved);

                showSaveNotification(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an 8-character name from A-Z and 0-9; each pick is floor(Math.random() * 36), so 0.5
     * gives index 18, the letter 'S'.
     */
    public String getRandomFileName() {
        String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(8);
        int count = 8;
        while (count-- != 0) {
            int character = (int) (Math.random() * ALPHA_NUM.length());
            sb.append(ALPHA_NUM.charAt(character));
        }
        return sb.toString();
    }

    /**
     * Code 1 gives the success title and text and any other code gives the failure text; the
     * notification stays until the user removes it.
     */
    private void showSaveNotification(int saveCode) {
        String title = "";
        String message = "";
        Context context = getApplicationContext();
        // The builder is created with the same channel id "100002" that is registered below on
        // Oreo and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "100002");
        switch (saveCode) {
            case 1: {
                title = AppConfig.savedSuccessMessage;
                message = getString(R.string.press_save_dialog_text_2);
                break;
            }
            default: {
                title = "Record Saving failed!";
                message = "Please record again!";
                break;
            }
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(false);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);

        //get an instance of notification manager

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("ScoreCard", "Notification built!!");
        // A fixed id, so each new save notification replaces the previous one rather than
        // stacking.
        int notifiedID = 3;
        Log.i("ScoreCard", "Notified id is " + notifiedID);

        // On Oreo and above a notification channel is needed, otherwise the notification is not shown
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("ScoreCard", "into if condition");
            final String channelId = "100002";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "NOTIFICATION_CHANNEL_NAME_2", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(notificationChannel);
            Log.i("ScoreCard", "Notification channel created");
        }

        notificationManager.notify(notifiedID, builder.build());
        Log.i("ScoreCard", "Notified!! " + notifiedID);
    }

    /**
     * Same two dialogs as the on-screen back button; the system back press alone never finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScoreCardActivityNew.this);
        if(saved){
            builder.setTitle("Quit Audition")
                    .setIcon(null)
                    .setMessage("Are you sure you want to quit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stop the activity
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
        else {
            builder.setTitle("Quit Audition")
                    .setIcon(null)
                    .setMessage(getString(R.string.press_back_button))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stop the activity
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    }
    /**
     * Adds 10 to the score for the needle angle only, then maps it as -110 + n * 17 / 10 with
     * integer division, so a score of 70 gives 80 * 17 / 10 = 136 and an angle of 26 degrees; the
     * score must be a decimal integer string.
     */
    private void showScoreAnimation(final String score) {
        final int addedScore = 10;
        final String scoreString = String.valueOf(Integer.parseInt(score) + addedScore);
        // Stops the endless sweep before the final swing starts from -110.
        scoreNeedle.clearAnimation();
        final int scoreAngle = -110 + (Integer.parseInt(scoreString) * 17 / 10);
        RotateAnimation scoreAnimation = new RotateAnimation(-110, scoreAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.65f);
        scoreAnimation.setDuration(2000);
        // Fill settings keep the needle at its final angle once the swing ends instead of snapping
        // back.
        scoreAnimation.setFillAfter(true);
        scoreAnimation.setFillBefore(true);
        scoreAnimation.setFillEnabled(true);
        scoreAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The label shows the raw score once the swing ends, without the 10 added for the
                // angle.
                scoreView.setText(score);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        scoreNeedle.startAnimation(scoreAnimation);
    }
    /**
     * initNeedleAnimation must run first, or the animation passed here is null.
     */
    public void startNeedleAnimation(){
        scoreNeedle.startAnimation(needleAnimation);

    }
    /**
     * Swings the needle from -110 to 110 degrees in 700 ms and back, repeating without end, so one
     * full back-and-forth takes 1.4 s.
     */
    public void initNeedleAnimation() {
         needleAnimation = new RotateAnimation(-110, 110, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.75f);
        needleAnimation.setDuration(700);
        needleAnimation.setRepeatMode(Animation.REVERSE);
        needleAnimation.setRepeatCount(Animation.INFINITE);
    }


}
