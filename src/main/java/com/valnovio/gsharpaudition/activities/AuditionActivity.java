/*
 * Runs a karaoke audition screen: it downloads the song's karaoke video, plays it on a surface
 * while a camera preview records the singer, and highlights the lyrics note by note in step with
 * playback. onCreate starts the download, and its callback binds the views and builds the
 * MediaPlayer. The start button then builds the lyric animator and a countdown whose end starts
 * recording, playback and the database inserts. A ValueAnimator acts as a per-frame ticker that
 * compares the player position with the next note time tracked by lineIndex and noteIndex.
 * Play/pause, onPause and the quit dialog stop and restart recording, and video completion or the
 * stop button hand the file path and song data to PreviewCollabActivity.
 */
package com.valnovio.gsharpaudition.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.LyricsAdapter;
import com.valnovio.gsharpaudition.callbacks.BooleanCallback;
import com.valnovio.gsharpaudition.callbacks.ByteArrayCallback;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.SongItem;
import com.valnovio.gsharpaudition.receivers.HeadsetPluggedReceiver;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.CameraPreview;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.LyricLine;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements ByteArrayCallback only through an empty onBytes. All state lives in fields shared by
 * the download callback, the countdown, the animator listener and the lifecycle methods.
 */
public class AuditionActivity extends AppCompatActivity implements
        ByteArrayCallback {



    private TextView endTimeView;
    SurfaceView videoSurface;
    public MediaPlayer mediaPlayer;

    /**
     * Playback position in ms at which the next note highlight fires. The animator listener
     * compares mediaPlayer.getCurrentPosition() against it.
     */
    long nextNoteTime;
    /**
     * Cursor into lyricLines and into the current line's notes. noteIndex resets to 0 whenever
     * lineIndex advances, and lineIndex reaching lyricLines.size() ends highlighting.
     */
    int lineIndex = 0;
    int noteIndex = 0;
    TextView currentLineView,nextLineView;
    ImageView playPauseButton;

    private ValueAnimator animator;
    private ArrayList<LyricLine> lyricLines ;
    private ListView lyricsList;
    private LyricsAdapter lyricsAdapter;


    /**
     * True while video and recording run. The play/pause click flips it first and then acts on the
     * new value.
     */
    boolean playing = false;

    /**
     * Set when the countdown finishes. It decides whether onPause and onResume treat the screen as
     * a running audition or as a countdown to restart.
     */
    boolean started = false;
    RelativeLayout playerLayout;
    TextView stopSubmitButton;
    ImageView backButton;


    GSharpDatabaseHelper controller;
    Recording recordingInfo;
    SongItem songInfo;



    /**
     * Row of lyricsList that currently shows the highlighted span. It is kept so the previous
     * line's row can be given its plain text back.
     */
    TextView highlightedLineView = null;


    /**
     * Runs inside the download callback, so playPauseButton, currentLineView, stopSubmitButton and
     * the other views bound here stay null until the download reports back.
     */
    public void bindViews() {
        backButton = (ImageView) findViewById(R.id.backBtn);
        playerLayout = (RelativeLayout) findViewById(R.id.auditionplayerLayout);
        playPauseButton = (ImageView) findViewById(R.id.playPauseBtn);
        currentLineView = (TextView) findViewById(R.id.textView1);
        nextLineView = (TextView) findViewById(R.id.textView2);

        currentTimeView = (TextView) findViewById(R.id.time_current);
        endTimeView = (TextView) findViewById(R.id.time_end);

        stopSubmitButton = (TextView) findViewById(R.id.stopnSubmitBtn);

    }

    /**
     * Play/pause and stop stay hidden until the countdown's delayed runnable shows them. The back
     * arrow goes through the quit dialog.
     */
    public void setupControls() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });

        playPauseButton.setVisibility(View.GONE);
        stopSubmitButton.setVisibility(View.GONE);

    }

    /**
     * Toggles playback together with recording. Each resume records into a new file, and each
     * pause closes the current one.
     */
    private void setupPlayPauseButton() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Button Start", "PRESSED"+playing);
                playing = !playing;
                if (playing){
                    mediaPlayer.start();
                    if (animator != null){
                        animator.resume();
                    }
                    playPauseButton.setImageResource(R.drawable.pause);
                    // Hides the control overlay 4 s after playback resumes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerLayout.setVisibility(View.GONE);
                        }
                    },4000);
                    // prepareRecorder creates a new output file on every call and overwrites
                    // userVideoPath, so the path passed to the preview names the file from the
                    // latest resume.
                    startRecording();
                    Log.i("Notes Animation", "RESUMED");
                }
                else{
                    // The recorder stops before the player pauses; stopRecording finalizes the
                    // segment file and hands the camera back to the preview.
                    stopRecording();
                    mediaPlayer.pause();
                    if (animator != null){
                        animator.pause();
                    }
                    playerLayout.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(R.drawable.play_icon);
                    Log.i("Notes Animation", "PAUSED");
                }
            }
        });
    }

    /**
     * Pauses first, then asks for confirmation. Yes tears down the timers and finishes; No leaves
     * the audition paused.
     */
    public void showQuitDialog(){
        // performClick runs the same path as the button, so recording stops and the overlay shows
        // before the dialog appears.
        if (playing) playPauseButton.performClick();
        AlertDialog.Builder alertDialog;
        // The Material alert theme exists only from API 21 (Lollipop); older devices use the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(AuditionActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialog = new AlertDialog.Builder(AuditionActivity.this);

        alertDialog.setTitle("Quit Audition")
                .setIcon(null)
                .setMessage("Are you sure you want to quit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the animator and countdown before finish keeps further frame
                        // updates or onFinish from reaching the closing activity.
                        if (animator != null){
                            animator.cancel();
                        }
                        if (countdown != null)
                            countdown.cancel();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    ArrayList<String> originalArtists;
    String songTitle;

    LyricsData lyrics;

    /**
     * Copies song data from the launching intent into fields. It runs in onCreate and again in the
     * download callback, and it throws if getExtras() returns null.
     */
    public void readIntentExtras(){
        Intent intent = getIntent();
        collabVideoPath = intent.getExtras().getString("collab_video_path");
        songId = intent.getExtras().getString("song_id");
        originalArtists = intent.getStringArrayListExtra("original_artists");
        songTitle = intent.getExtras().getString("song_title");
        sungCount = intent.getExtras().getString("sung_count");
        lyrics = (LyricsData) intent.getExtras().getSerializable("lyricsObj");

    }
    private String currentLineColor;
    private String nextLineColor;
    /**
     * Text colours are read from the layout before any change, so a line whose colour is "default"
     * returns to the layout's colour.
     */
    private int defaultLineColor;
    private int defaultNextLineColor;


    /**
     * Shows the first line and builds the lyric animator. It needs mediaPlayer and the bound views
     * from the download callback. With no lyric lines, animator stays null, and every later use of
     * it is skipped by its null check.
     */
    public void initLyrics(){

        defaultLineColor = currentLineView.getCurrentTextColor();
        defaultNextLineColor = nextLineView.getCurrentTextColor();

        lyricLines = lyrics.getAllLyrics();
        if (lyricLines.size() != 0) {

            // The animator's value is never read. It only calls onAnimationUpdate once per frame
            // for the length of the song, and all timing comes from the player position.
            animator = ValueAnimator.ofInt(0, mediaPlayer.getDuration());
            animator.setDuration(mediaPlayer.getDuration());

            nextNoteTime = lyricLines.get(0).getNotesForLine().getNotesStartTime().get(0);
            currentLineText = lyricLines.get(0).getLineText();
            currentLineColor = lyricLines.get(0).getLineColor();

            // Only "blue", "grey" and "default" are mapped, ignoring case. Any other name leaves
            // the view's current colour unchanged.
            if (currentLineColor.equalsIgnoreCase("blue")) {
                currentLineView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
            } else if (currentLineColor.equalsIgnoreCase("grey")) {
                currentLineView.setTextColor(getResources().getColor(android.R.color.darker_gray));
            } else if (currentLineColor.equalsIgnoreCase("default")) {
                currentLineView.setTextColor(defaultLineColor);
            }

            currentLineView.setText(currentLineText);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    currentTimeView.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    // Once playback reaches the next note, highlight it in the current lyric line
                    if (mediaPlayer.getCurrentPosition() >= nextNoteTime &&
                            lineIndex < lyricLines.size()) {



                        // Text and colour are read again on every note, because each highlight
                        // rebuilds the whole line as a new Spannable.
                        currentLineText = lyricLines.get(lineIndex).getLineText();
                        currentLineColor = lyricLines.get(lineIndex).getLineColor();


                        // The preview line shows the following lyric. On the last line its text is
                        // blanked.
                        if (lineIndex < lyricLines.size() - 1) {

                            nextLineText = lyricLines.get(lineIndex + 1).getLineText();
                            nextLineColor = lyricLines.get(lineIndex + 1).getLineColor();
                        } else {
                            nextLineText = "";
                        }

                        Spannable wordToSpan = new SpannableString(currentLineText);

                        // The start-index list holds character offsets and needs one more entry
                        // than the line's note times, since note n spans offsets n to n+1. For
                        // example, offsets [0,4,9] with two notes highlight characters 0–3, then
                        // 4–8.
                        int wordToSpanStart = lyricLines.get(lineIndex).getNotesForLine().getNotesStartIndexList().get(noteIndex);
                        int wordToSpanEnd = lyricLines.get(lineIndex).getNotesForLine().getNotesStartIndexList().get(noteIndex + 1);
                        Log.i("LYRICS ANIM", " " + wordToSpanStart + " " + wordToSpanEnd + " " + currentLineText.length() + " " + nextNoteTime);
                        // Only the current note's characters get the span colour; the rest of the
                        // line keeps the text colour set just below.
                        wordToSpan.setSpan(new ForegroundColorSpan(0xfff06292), wordToSpanStart, wordToSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (currentLineColor.equalsIgnoreCase("blue")) {
                            currentLineView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                        } else if (currentLineColor.equalsIgnoreCase("grey")) {
                            currentLineView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        } else if (currentLineColor.equalsIgnoreCase("default")) {
                            currentLineView.setTextColor(defaultLineColor);
                        }
                        currentLineView.setText(wordToSpan);


                        // The row that held the old highlight gets line lineIndex-1's plain text
                        // back. While still within the same line, that row is overwritten with the
                        // new span right after.
                        if (lineIndex != 0 && highlightedLineView != null) {
                            LyricLine previousLyricLine = lyricLines.get(lineIndex - 1);
                            highlightedLineView.setText(previousLyricLine.getLineText());
                        }

                        // getChildAt takes an index among the visible rows, so the adapter
                        // position is offset by the first visible position. For example, first
                        // visible 3 and lineIndex 5 give child 2. The scroll then brings the line
                        // to the top.
                        highlightedLineView = (TextView) lyricsList.getChildAt(lineIndex - lyricsList.getFirstVisiblePosition()).findViewById(R.id.Lyricsline);
                        highlightedLineView.setText(wordToSpan);
                        lyricsList.smoothScrollToPositionFromTop(lineIndex, 0);

                        if (nextLineColor.equalsIgnoreCase("blue")) {
                            nextLineView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                        } else if (nextLineColor.equalsIgnoreCase("grey")) {
                            nextLineView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        } else if (nextLineColor.equalsIgnoreCase("default")) {
                            nextLineView.setTextColor(defaultNextLineColor);
                        }

                        nextLineView.setText(nextLineText);

                        noteIndex++;

                        if (noteIndex == lyricLines.get(lineIndex).getNotesForLine().getNotesStartTime().size()) {
                            lineIndex++;
                            noteIndex = 0;
                        }

                        // Past the last line, nextNoteTime keeps its old value, and the lineIndex
                        // check above stops highlighting while the time label keeps updating.
                        if (lineIndex < lyricLines.size()) {
                            nextNoteTime = lyricLines.get(lineIndex).getNotesForLine().getNotesStartTime().get(noteIndex);
                        }



                    }
                }


            });
        }
    }

    private HeadsetPluggedReceiver headsetReceiver;
    private TextView currentTimeView;


    /**
     * Sets up the headset receiver, lyric list and camera preview, then starts the karaoke
     * download. Player setup waits for the download callback, while the start button is wired
     * right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_audition);

        // Keeps headphonesConnected in step with plug events and warns when no headset is
        // connected. The receiver is only registered between onResume and onPause.
        headsetReceiver = new HeadsetPluggedReceiver(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                headphonesConnected = result;
                if(!headphonesConnected){
                    Toast toast = Toast.makeText(getApplicationContext(),"You are not using headphone !!!! please use headphone",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        videoSurface = (SurfaceView) findViewById(R.id.surface_video_colab);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);

        readIntentExtras();



        // The lyrics list is disabled for user input, so only the animator listener scrolls it.
        lyrics = (LyricsData) getIntent().getExtras().getSerializable("lyricsObj");
        lyricsList = (ListView) findViewById(R.id.lyrics_list);
        lyricsAdapter = new LyricsAdapter(this, lyrics,true);
        lyricsList.setAdapter(lyricsAdapter);
        lyricsList.setEnabled(false);


        // onResume's hasCamera(context) and several toasts use this field.
        context=this;

        setupCameraPreview();


        songId = getIntent().getExtras().getString("song_id");
        Intent intent = getIntent();

        String videoPath = intent.getStringExtra("collab_video_path");
        Log.i("videoPath",collabVideoPath);

        // Until this callback runs, mediaPlayer and the bound views are null. A start press before
        // then throws inside initLyrics and ends in that button's catch.
        AppUtils.downloadKaraokeVideo(AuditionActivity.this,videoPath, songId, new JsonCallback() {
            @Override
            public void onJson(JSONObject jObj) {
                showTipsDialog();
                bindViews();
                setupControls();
                readIntentExtras();

                // Any setup failure, for example MediaPlayer.create returning null, finishes the
                // activity. When a non-empty vocal file exists, a download-error toast is shown as
                // well.
                try {
                    initPlayer();
                    setupPlayPauseButton();
                }catch(Exception e){
                    e.printStackTrace();
                    if(hasRecording(AppConfig.vocalType)){
                        Toast.makeText(AuditionActivity.this, "Karaoke Download error!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    Toast.makeText(context, "Player could not be initialized", Toast.LENGTH_LONG).show();
                    finish();
                }

            }


        });




        // Song metadata for the insert at the end of the countdown. The song_artists extra must be
        // present, or toArray throws.
        songInfo = new SongItem();
        songInfo.setAlbum(intent.getStringExtra("album"));
        songInfo.setId(songId);
        songInfo.setTitle(intent.getStringExtra("song_title"));
        songInfo.setVideo_path(intent.getStringExtra("video_path"));
        Object[] tempArray = intent.getStringArrayListExtra("song_artists").toArray();
        // Copies the Object[] from toArray into the String[] that setArtists takes.
        String[] tempStringArray = Arrays.copyOf(tempArray, tempArray.length, String[].class);
        songInfo.setArtists(tempStringArray);

        Button buttonStartAudition = (Button) findViewById(R.id.buttonStartAudition);
        buttonStartAudition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing headphones only produce a warning; the audition still starts.
                if(!headphonesConnected){
                    Toast toast = Toast.makeText(getApplicationContext(),"You are not using headphone !!!! please use headphone",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // A new Recording is created on each press. It is inserted into the database when
                // the countdown finishes.
                recordingInfo = new Recording(true, true);
                recordingInfo.setSongId(songId);
                recordingInfo.setMode("amateur");
                findViewById(R.id.layoutReady).setVisibility(View.GONE);
                try{
                    initLyrics();
                    startCountdown();
                }catch(Exception e){
                    Toast.makeText(context, "Karaoke file not found/corrupted!!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    private void showTipsDialog() {
        final Dialog showTipsDialog = new Dialog(this);
        showTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back cannot dismiss the tips dialog, but a touch outside it can
        // (setCanceledOnTouchOutside below).
        showTipsDialog.setCancelable(false);

        showTipsDialog.setContentView(R.layout.layout_dialog_show_tips);
        showTipsDialog.getWindow().setBackgroundDrawableResource(R.color.colorTipsDialogBG);
        showTipsDialog.setCanceledOnTouchOutside(true);

        // Registering a null receiver returns the sticky headset-plug broadcast without listening.
        // Its state extra is 1 when a headset is plugged in.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (intent != null) {
            headphonesConnected = (intent.getIntExtra("state", 0) == 1);
        }

        if(headphonesConnected){
            showTipsDialog.findViewById(R.id.textViewConnectEarphone).setVisibility(View.GONE);
        }

        showTipsDialog.show();
    }
    /**
     * True only when songId_vocalType.wav in the karaoke folder exists and has content. A
     * zero-length file is deleted and counts as absent.
     */
    public boolean hasRecording(String vocalType) {
        boolean hasRecording = false;
        String root = Environment.getExternalStorageDirectory().getPath();
        File file = new File(root,
                AppConfig.appFolder + "/" + AppConfig.karaokeFolder+ "/" + songId+"_"+vocalType + ".wav");
        if (file.exists()) {
            if (file.length() > 0)
                hasRecording = true;
            else
                file.delete();
        }

        return hasRecording;
    }

    /**
     * Expects songId.mp4 already in the karaoke directory. MediaPlayer.create returns null when it
     * cannot prepare the file, and the next line then throws into the download callback's catch.
     */
    private void initPlayer(){

        mediaPlayer = MediaPlayer.create(getApplicationContext(),Uri.parse(AppConfig.getKaraokeVideoDirectory() + "/" + songId+".mp4"));

        mediaPlayer.setDisplay(videoSurface.getHolder());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Video dimensions are available at this point because create() has already prepared the
        // player.
        adjustVideoLayout();

        // When the video plays to the end, the preview opens with the full duration.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (animator != null)
                    animator.cancel();
                openPreview(duration);
            }
        });


        duration = mediaPlayer.getDuration();

        endTimeView.setText(AppUtils.formatDuration(duration));

        stopSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The threshold is 3000 ms of playback position. Below it only the toast shows and
                // nothing stops. After an accepted tap the button is disabled and hidden.
                if (mediaPlayer.getCurrentPosition()>= 3000) {
                    openPreview(mediaPlayer.getCurrentPosition());
                    stopSubmitButton.setEnabled(false);
                    stopSubmitButton.setVisibility(View.GONE);
                }
                else {Toast.makeText(AuditionActivity.this, "You have to sing for atleast 1 min for evaluation purposes!", Toast.LENGTH_SHORT).show();}
            }
        });

    }

    /**
     * The receiver registered here is unregistered in onPause, keeping the two calls paired.
     */
    @Override
        public void onResume() {
            super.onResume();
            registerReceiver(headsetReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));

            // After the countdown, onPause has left playback paused, so the overlay is shown for
            // the user to resume with the play button.
            if(started) {
                playerLayout.setVisibility(View.VISIBLE);
            }
            // A countdown that onPause stopped starts again.
            else if (countdown != null) {
                // start() runs the full 4000 ms again, not the time that was left.
                countdown.start();
            }

            // Checked on every resume; a device without a camera finishes the activity.
            if(!hasCamera(context)) {
                Toast toast = Toast.makeText(context, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
                toast.show();
                finish();
            }

        }

        @Override
        protected void onPause() {
            super.onPause();
            unregisterReceiver(headsetReceiver);
            // The countdown does not run on while the screen is hidden.
            if (!started && countdown != null)
                countdown.cancel();

            // Only a running audition is paused here: player, animator and recording stop, and
            // playing is cleared so the next button tap resumes.
            if (started && playing) {

                try {
                    if(mediaPlayer != null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (animator != null)
                    animator.pause();

                playPauseButton.setImageResource(R.drawable.play_icon);
                playing = false;

                stopRecording();
            }
        }

    private boolean headphonesConnected = false;
    private CountDownTimer countdown;

    /**
     * Releases the player if openPreview has not already released it and set it to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null)
            countdown.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Shows the countdown overlay. At its end it starts recording, playback, the lyric animator
     * and the database inserts, in that order.
     */
    private void startCountdown() {
        final TextView countdownView = (TextView) findViewById(R.id.textViewCountdown);
        final Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_out);
        zoomOut.setDuration(1000);

        findViewById(R.id.layoutAuditionBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutAnimations).setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.VISIBLE);

        // Ticks every 1200 ms over 4000 ms. The digit shown is the remaining ms divided by 1000
        // and truncated, so 2800 shows 2.
        countdown = new CountDownTimer(4000,1200) {

            public void onTick(long millisUntilFinished) {
                Log.i("COUNTDOWN",String.valueOf(millisUntilFinished / 1000) +String.valueOf(millisUntilFinished));
                int sec = (int) (millisUntilFinished / 1000);
                countdownView.setText(String.valueOf(sec));

            }
            public void onFinish() {
                countdownView.setText("GO!!");
                countdownView.startAnimation(zoomOut);
                // Setting started before playback makes onPause and onResume treat the screen as a
                // running audition from this point on.
                started = true;
                if(autoRecord) {
                    startRecording();
                }
                playing = true;
                mediaPlayer.start();
                if (animator != null)
                    animator.start();

                // The recording and song rows are written at GO, before any recorded file exists.
                controller = new GSharpDatabaseHelper();
                controller.insertRecording(recordingInfo);
                controller.insertSong(songInfo);


                // Play/pause and stop appear 1 s after GO. Play/pause hides again 3 s later, while
                // stop stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPauseButton.setVisibility(View.VISIBLE);
                        stopSubmitButton.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playPauseButton.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                },1000);

            }

        }.start();
        Log.i("COUNTDOWN","Finished");

    }


    /**
     * Taps toggle play/pause only while recordingActive is set and only on finger-up. Every touch
     * reaching the activity is consumed by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("Screen Touched","TRUE");
        if (recordingActive && event.getAction() == MotionEvent.ACTION_UP) {
            if (playPauseButton.isShown()) {
                playPauseButton.setVisibility(View.GONE);
            } else {
                playPauseButton.setVisibility(View.VISIBLE);
                // Each show posts a hide 3 s later. Earlier posted hides are not cancelled, so one
                // of them can hide the button sooner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPauseButton.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        showQuitDialog();
    }


    String currentLineText = "";
    String nextLineText = "";

    private Context context;

    private MediaRecorder mediaRecorder;
    private CameraPreview cameraPreview;
    private FrameLayout cameraContainer;

    private String userVideoPath;
    /**
     * When true, the countdown's end starts recording and openPreview stops it.
     */
    boolean autoRecord = true;


    /**
     * Adds a CameraPreview to the container. Its camera field is what prepareRecorder unlocks and
     * records from.
     */
    public void setupCameraPreview(){
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
        cameraPreview = new CameraPreview(this,1);

        cameraContainer.addView(cameraPreview);
    }


    /**
     * Configures a new MediaRecorder on the preview's camera, in the order MediaRecorder requires:
     * sources, then output format, then encoders and output file, then prepare. If prepare fails
     * it releases the recorder and returns false.
     */
    private boolean prepareRecorder(){
        mediaRecorder = new MediaRecorder();
        // Stores a 270-degree rotation hint in the output file for players to apply.
        mediaRecorder.setOrientationHint(270);
        // The camera has to be unlocked before setCamera so the recorder can use it.
        // releaseRecorder locks it again.
        cameraPreview.camera.unlock();
        mediaRecorder.setCamera(cameraPreview.camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);


        mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
        mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
        // Uses a fifth of the 480p profile's bitrate; for example, 2,500,000 bps becomes 500,000.
        mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate / 5);
        mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Each call creates a new file, so every start of recording writes a separate file.
        userVideoPath = AppUtils.createMediaFile(this,
                3, AppConfig.collabVideoFolder).toString();
        mediaRecorder.setOutputFile(userVideoPath);
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("PrepareVideo", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("PrepareVideo", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Reset then release frees the recorder's resources, and locking returns the camera to the
     * preview. A null recorder makes this a no-op.
     */
    private void releaseRecorder(){
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            cameraPreview.camera.lock();
        }
    }

    /**
     * Finishes the activity when the recorder cannot be prepared.
     */
    public void startRecording(){
        boolean available = prepareRecorder();
        if (!available) {
            Toast.makeText(this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Start is posted to the UI thread. A start failure is logged and the recorder released,
        // so stopping has nothing to stop.
        runOnUiThread(new Runnable() {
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
        // recordingActive turns true even if the posted start fails. It gates the tap handling in
        // onTouchEvent.
        recordingActive = true;

    }

    boolean recordingActive = false;

    public void stopRecording(){

        if(mediaRecorder != null) {
            // stop() throws when no data was recorded yet; the recorder is released either way.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.i("VideoRecorder Stopper", "Nothing recorded: " + e.getMessage());
            }
            releaseRecorder();
            cameraPreview.camera.lock();
        }
        recordingActive = false;

    }


    private boolean hasCamera(Context context){
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Scales the surface height to the video's aspect ratio at the current layout width. For
     * example, a 1280x720 video at width 1080 gives ratio 0.5625 and height 607. The camera
     * container gets the same LayoutParams object, so both end up the same size.
     */
    private void adjustVideoLayout() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        float aspectRatio = (float) videoHeight / videoWidth;
        ViewGroup.LayoutParams videoLayoutParams = videoSurface.getLayoutParams();
        videoLayoutParams.height = (int) (videoLayoutParams.width * aspectRatio);
        videoSurface.setLayoutParams(videoLayoutParams);
        cameraContainer.setLayoutParams(videoLayoutParams);
    }
    String sungCount;
    private String songId;
    String collabVideoPath;
    int duration;

    /**
     * Ends the audition. The animator and recording stop before the player is released, so the
     * recorded file is finalized before the preview opens. duration is shown in the preview after
     * AppUtils.formatDuration formats it.
     */
    private void openPreview(int duration){

        if (animator != null)
        {
            animator.cancel();
        }

        if (autoRecord)
            stopRecording();

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        // Passes song data, lyrics, the last recorded file path and the Recording to the preview.
        // finish() afterwards means back from the preview does not return here.
        Intent previewCollabIntent = new Intent(AuditionActivity.this, PreviewCollabActivity.class);
        previewCollabIntent.putExtra("duration", AppUtils.formatDuration(duration));
        previewCollabIntent.putExtra("song_id",songId);
        previewCollabIntent.putExtra("video_path",collabVideoPath);
        previewCollabIntent.putStringArrayListExtra("original_artists", originalArtists);
        previewCollabIntent.putExtra("song_title", songTitle);
        previewCollabIntent.putExtra("lyricsObj",lyrics);
        previewCollabIntent.putExtra("user_video_path",userVideoPath);
        previewCollabIntent.putExtra("recordingObj",recordingInfo);
        startActivity(previewCollabIntent);
        finish();


    }

    /**
     * Empty on purpose here: results delivered through ByteArrayCallback are ignored.
     */
    @Override
    public void onBytes(byte[] value) {

    }
}
