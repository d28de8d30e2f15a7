/*
 * Plays the user's recording and the song's karaoke video side by side in two synced players, then
 * lets the user save, submit, discard or leave. onCreate marks the recording as scored, copies the
 * source video into a pending-upload folder under a random name, and stores that path. Each
 * surface callback builds and prepares its own player; whichever finishes preparing second starts
 * both, so neither plays alone. Save starts UploadRecordingIntentService, and the application-wide
 * StateCallback reports the result. A successful result sets isSaved, which gates Submit and picks
 * the wording of the quit dialogs.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.StateCallback;
import com.valnovio.gsharpaudition.receivers.RecordingMixingCompletedReceiver;
import com.valnovio.gsharpaudition.services.UploadRecordingIntentService;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.GSharpApplication;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.MediaControllerView;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PlayerControl so one MediaControllerView drives both players as a single pair.
 */
public class PreviewCollabActivity extends AppCompatActivity implements MediaControllerView.PlayerControl {

    private SurfaceView watchSurfaceView;
    private SurfaceView collabSurfaceView;
    private SurfaceHolder watchSurfaceHolder;
    private SurfaceHolder collabSurfaceHolder;
    /**
     * watchPlayer plays the karaoke video and collabPlayer plays the user's recording. Each is
     * null until its surface is created and again after releasePlayers.
     */
    private MediaPlayer watchPlayer;
    private MediaPlayer collabPlayer;
    private ProgressBar progressBar;
    private String sourceVideoPath;
    Button prepareVideoButton;
    /**
     * Each flag is set only by its own player's onPrepared. The callback that sees the other flag
     * already true starts playback.
     */
    boolean watchPrepared;
    boolean collabPrepared;
    private String songId;
    /**
     * Never changed in this class, so the upload service always receives true for isCollab.
     */
    private boolean isCollab = true;
    SeekBar vocalVolumeSeekBar;
    SeekBar karaokeSeekBar;
    RecordingMixingCompletedReceiver mixingReceiver;
    StateCallback mixingListener;
    LinearLayout rootLayout;
    String karaokeVideoPath;
    String userVideoPath;
    MediaControllerView mediaController;
    GSharpDatabaseHelper recordingStore;
    /**
     * Points to the copy in the pending-upload folder, or to the source file itself when the copy
     * throws.
     */
    File uploadFile;
    Button submitButton;
    ImageView discardButton;
    boolean isDeleted=false;
    AppUtils saveHelper;
    /**
     * Set only by the success branch of mixingListener. Submit requires it, and the back dialogs
     * choose their message from it.
     */
    boolean isSaved=false;
    /**
     * Counts successful saves reported while this activity lives.
     */
    int saveCount=0;
    TextView tipTextView;
    LinearLayout saveButtonLayout;
    LinearLayout submitButtonLayout;
    TextView saveButtonText;
    ImageView backButton;
    TextView savingTextView;
    private Recording recordingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_collab);

        saveCount=0;
        discardButton = (ImageView)findViewById(R.id.discardButton);
        submitButton = (Button)findViewById(R.id.submitRecordForAuditionButton);
        submitButtonLayout = (LinearLayout)findViewById(R.id.submitButtonLinearLayout);
        saveButtonLayout=(LinearLayout)findViewById(R.id.saveButtonLinearLayout);
        saveButtonText=(TextView)findViewById(R.id.saveButtonText);
        savingTextView =(TextView)findViewById(R.id.isSavingTextView);

        progressBar = (ProgressBar)findViewById(R.id.progressVideoMerge);
        rootLayout =(LinearLayout)findViewById(R.id.linearLayout);

        recordingStore = new GSharpDatabaseHelper();
        tipTextView=(TextView)findViewById(R.id.tipToSaveRecordTextView);

        Intent thisIntent = getIntent();

        // The user video path is read twice from the same extra. This copy is the source for the
        // upload file, and userVideoPath (read further down) feeds playback.
        sourceVideoPath = thisIntent.getStringExtra("user_video_path");
        songId = thisIntent.getStringExtra("song_id");
        Bundle ext = thisIntent.getExtras();
        // onCreate expects the intent to carry extras with a Recording under recordingObj, because
        // later lines read its id and fields directly.
        recordingInfo = (Recording) ext.getSerializable("recordingObj");

        watchSurfaceView = (SurfaceView)findViewById(R.id.surface_video_watch);
        collabSurfaceView = (SurfaceView)findViewById(R.id.surface_video_colab);
        karaokeSeekBar = (SeekBar)findViewById(R.id.seekBarKaraokeValue);
        vocalVolumeSeekBar = (SeekBar)findViewById(R.id.seekBarVocalVol);

        watchSurfaceHolder = watchSurfaceView.getHolder();
        collabSurfaceHolder = collabSurfaceView.getHolder();

        userVideoPath = getIntent().getStringExtra("user_video_path");
        songId = getIntent().getExtras().getString("song_id");

        // The karaoke file is named after the song id. For example, song id 42 gives <karaoke
        // dir>/42.mp4.
        karaokeVideoPath = AppConfig.getKaraokeVideoDirectory() + "/" + songId + ".mp4";


        // The player is built only once the surface exists, because setDisplay needs a live
        // holder.
        watchSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                watchPlayer = new MediaPlayer();
                watchPlayer.setDisplay(watchSurfaceHolder);

                try {

                    // The watch and collab data sources both get the same three request headers.
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Status", "206");
                    headers.put("Cache-control", "no-cache");

                    Uri karaokeVideoUri = Uri.parse(karaokeVideoPath);
                    watchPlayer.setDataSource(PreviewCollabActivity.this,karaokeVideoUri,headers);
                    // This is the watch player's half of the readiness handshake. Both players
                    // start in the same step, so their timelines begin together.
                    watchPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            watchPrepared = true;
                            if (collabPrepared) {
                                adjustVideoAspect();
                                progressBar.setVisibility(View.GONE);
                                // Both start at half volume. After that, each seek bar sets its
                                // own player independently.
                                watchPlayer.setVolume(0.5f,0.5f);
                                collabPlayer.setVolume(0.5f,0.5f);
                                watchPlayer.start();
                                collabPlayer.start();

                                // The controller is bound and anchored only once both players are
                                // running, then shown for 3 seconds.
                                mediaController.setMediaPlayer(PreviewCollabActivity.this);
                                mediaController.setAnchorView((FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout));
                                mediaController.show(3000);
                            }
                        }
                    });
                    watchPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // When either player finishes, both rewind to 0 and pause, and the controller
                    // icon goes back to play. The next start then begins both from the top, still
                    // aligned.
                    watchPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaController.playPauseButton.setImageResource(R.drawable.player_play_ic);
                            collabPlayer.seekTo(0);
                            collabPlayer.pause();
                            watchPlayer.seekTo(0);
                            watchPlayer.pause();
                        }
                    });
                    // prepareAsync returns at once, and onPrepared arrives later on the thread
                    // that created the player, which here is the UI thread.
                    watchPlayer.prepareAsync();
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
        });


        // This mirrors the watch callback for the user's recording. The same handshake applies,
        // and the two handlers differ only in which flag they set and which they check.
        collabSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                collabPlayer = new MediaPlayer();
                collabPlayer.setDisplay(collabSurfaceHolder);

                try {
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Status", "206");
                    headers.put("Cache-control", "no-cache");

                    Uri userVideoUri = Uri.parse(userVideoPath);
                    collabPlayer.setDataSource(PreviewCollabActivity.this,userVideoUri,headers);
                    collabPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // If the watch player is already prepared, this callback is the second
                            // one and starts both players.
                            collabPrepared = true;
                            if (watchPrepared) {
                                adjustVideoAspect();
                                progressBar.setVisibility(View.GONE);
                                watchPlayer.setVolume(0.5f,0.5f);
                                collabPlayer.setVolume(0.5f,0.5f);
                                watchPlayer.start();
                                collabPlayer.start();

                                mediaController.setMediaPlayer(PreviewCollabActivity.this);
                                mediaController.setAnchorView((FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout));
                                mediaController.show(3000);
                            }
                        }
                    });
                    collabPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    collabPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaController.playPauseButton.setImageResource(R.drawable.player_play_ic);
                            collabPlayer.seekTo(0);
                            collabPlayer.pause();
                            watchPlayer.seekTo(0);
                            watchPlayer.pause();
                        }
                    });
                    collabPlayer.prepareAsync();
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
        });



        // The controller is created after the surface callbacks are registered but before they
        // run, because surfaces are created only after the view is attached. So the prepared
        // handlers find it non-null.
        mediaController = new MediaControllerView(this);
        FrameLayout vidFrameLayout = (FrameLayout)findViewById(R.id.VideoSurfaceFrameLayout);
        // A tap toggles the controller, showing it for 2 seconds this time, compared with the 3
        // seconds used at first start.
        vidFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mediaController != null) {
                        if(mediaController.isShowing())
                            mediaController.hide();
                        else
                            mediaController.show(2000);
                    }
                }
                // Returning true consumes the gesture, so the rest of its events also come to this
                // listener.
                return true;
            }
        });

        vocalVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar to the player's 0.0–1.0 volume range. For example, progress 30 of
                // max 100 gives 0.3. This bar controls the user's recording, which plays on
                // collabPlayer.
                final float volume =  (float) progress / seekBar.getMax();
                collabPlayer.setVolume(volume, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // N/A
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // N/A
            }
        });

        // The karaoke bar uses the same progress-to-volume mapping as the vocal bar, but drives
        // watchPlayer.
        karaokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final float volume =  (float) progress / seekBar.getMax();
                watchPlayer.setVolume(volume, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // N/A
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // N/A
            }
        });

        findViewById(R.id.buttonGoToHomeScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewCollabActivity.this, HomeScreenActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing home screen to the front and removes
                // activities above it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        prepareVideoButton = (Button) findViewById(R.id.buttonPrepareVideo);

        // The scored status is written both to the in-memory Recording and to the store each time
        // onCreate runs.
        recordingInfo.status=AppConfig.statusScored;
        recordingStore.updateStatus(recordingInfo.id,AppConfig.statusScored);

        // The folder lives under the app's internal files directory. mkdirs also creates any
        // missing parent folders.
        File destFolder = new File(this.getFilesDir(), AppConfig.appFolder +"/"+"Pending_upload");
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        TextView messageTextView = (TextView) findViewById(R.id.textViewMessage);
        messageTextView.setText("Video is being uploaded and prepared for submission . This may take some time. Keep watching the preview and you will be notified soon. ");

        // The upload copy gets an 8-character random name plus .mp4, for example K3Z09QAB.mp4.
        uploadFile = new File(destFolder, getRandomFileName() + ".mp4");
        File srcFile = new File(sourceVideoPath);

        Log.i("preview","src file path: " + srcFile.getAbsolutePath());
        Log.i("preview","src video path: " + sourceVideoPath);

        // A failed copy falls back to the source file, so later steps still have a real path to
        // store and upload.
        try {
            AppUtils.copyFile(srcFile, uploadFile);
        } catch (IOException e) {
            e.printStackTrace();
            uploadFile = srcFile;
        }

        // The store records whichever path uploadFile ended up with: the copy or the source.
        recordingStore.updateVideoPath(recordingInfo.id,uploadFile.getAbsolutePath());

        discardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Deletion needs confirmation. YES removes the recording by id and closes the
                // screen only if the store reports success, and NO just dismisses the dialog.
                final AlertDialog.Builder deleteAlertDialog=new AlertDialog.Builder(PreviewCollabActivity.this);
                deleteAlertDialog.setMessage(getString(R.string.press_delete_button));
                deleteAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        isDeleted=recordingStore.deleteRecording(recordingInfo.id);
                        if(isDeleted){
                            Toast.makeText(getApplicationContext(),getString(R.string.delete_successfull),Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.delete_unsuccessfull),Toast.LENGTH_LONG).show();
                        }
                    }
                });
                deleteAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                deleteAlertDialog.create().show();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting is allowed only after a successful save. Otherwise a toast explains
                // that the user must save first.
                if(isSaved) {
                    Intent submitVideoFormIntent = new Intent(PreviewCollabActivity.this, FillFormActivity.class);

                    // With video enabled, the remote path comes from recordingStore for this id.
                    // For audio-only recordings, the literal "audio" is passed instead.
                    String firebaseVideoPath = "";
                    if (recordingInfo.videoEnabled)
                        firebaseVideoPath = recordingStore.getFirebaseUri(recordingInfo.id);
                    else
                        firebaseVideoPath = "audio";

                    submitVideoFormIntent.putExtra("recordingObjId", recordingInfo.id);
                    submitVideoFormIntent.putExtra("recordingObjFirebaseVideoPath", firebaseVideoPath);
                    // The form screen is opened with CLEAR_TOP and this activity finishes, so it
                    // cannot be returned to.
                    submitVideoFormIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(submitVideoFormIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.press_submit_button), Toast.LENGTH_LONG).show();
                }
            }
        });

        backButton=(ImageView)findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder=new AlertDialog.Builder(PreviewCollabActivity.this);
                // The two dialogs differ only in their message. Saved recordings get a plain
                // confirm, and unsaved ones get the press_back_button warning. YES finishes the
                // activity in both cases.
                if(isSaved){

                    builder.setTitle("Quit Audition")
                            .setIcon(null)
                            .setMessage("Are you sure you want to quit?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }}).show();
                }else{
                        builder.setTitle("Quit Audition")
                                .setIcon(null)
                                .setMessage(getString(R.string.press_back_button))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                }
            }
        });

        saveHelper =new AppUtils();

        prepareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save flow: the UI switches to a saving state, the status moves to statusSaving in
                // memory and store, then the upload service starts. The button stays disabled
                // until the mixing callback re-enables it on failure, so one tap starts one
                // upload.
                savingTextView.setVisibility(View.VISIBLE);
                discardButton.setVisibility(View.GONE);
                tipTextView.setVisibility(View.GONE);

                saveButtonText.setText("Saving");

                prepareVideoButton.setEnabled(false);

                recordingInfo.setStatus(AppConfig.statusSaving);
                recordingStore.updateStatus(recordingInfo.id,AppConfig.statusSaving);

                Log.i("prepareVideoButton","prepareVideoButtonClicked");

                // The upload service is started with uploadFile, and recordingInfo already carries
                // statusSaving at this point.
                uploadRecording(uploadFile);

                // This dialog appears right after the service starts, before any result has
                // arrived.
                saveHelper.showSavedDialog(PreviewCollabActivity.this);

                // The save area pulses from opaque to transparent over 1 second and then reverses,
                // repeating endlessly, so each full pulse lasts 2 seconds. The success branch
                // hides the layout.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                saveButtonLayout.startAnimation(anim);
            }
        });

        // This receiver is registered in onResume and unregistered in onPause.
        mixingReceiver = new RecordingMixingCompletedReceiver();
        // The callback is kept in mixingListener so that onDestroy can pass the same instance to
        // clearListeners.
        GSharpApplication.getInstance().setRecordingMixingCompletedListener(mixingListener = new StateCallback() {
            @Override
            public void onState(boolean state) {
                Log.i("recordMixingDone","recordMixingDone into receiver into score");
                // The save views are hidden only when saved. The failure branch resets the
                // button text and enabled state.
                if(state){
                    saveButtonLayout.setVisibility(View.GONE);
                    saveButtonText.setVisibility(View.GONE);
                    prepareVideoButton.setVisibility(View.GONE);
                    savingTextView.setText("Your recording has been saved successfully.");

                    isSaved=true;

                    Log.i("recordMixingDone","recordMixingDone into receiver when true into score");
                    Snackbar.make(rootLayout, getString(R.string.save_successfull), Snackbar.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(),getString(R.string.save_successfull),Toast.LENGTH_LONG).show();
                    // saveCount goes up once for each success callback.
                    saveCount=saveCount+1;
                } else {
                    saveButtonText.setText("Save");
                    prepareVideoButton.setEnabled(true);
                    saveHelper.showInfoDialog(PreviewCollabActivity.this, getString(R.string.save_unsuccessfull));

                }
            }
        });

    }

    /**
     * Starts the upload service with the file path, song id, collab flag and the recording object.
     */
    private void uploadRecording(File uploadFile) {

        Intent uploadVideoIntent = new Intent(this, UploadRecordingIntentService.class);
        uploadVideoIntent.setAction("com.valnovio.gsharpaudition.services.action.upload_new");
        uploadVideoIntent.putExtra("song_id", songId);
        uploadVideoIntent.putExtra("isCollab", isCollab);
        Log.i("preview","dest video path: " + uploadFile.getAbsolutePath());
        uploadVideoIntent.putExtra("video_file_path", uploadFile.getAbsolutePath());
        // The whole Recording object is passed along, and its status is statusSaving when the save
        // button starts the upload.
        uploadVideoIntent.putExtra("recordingObj",recordingInfo);
        startService(uploadVideoIntent);
    }

    /**
     * Builds an 8-character name from the 26 uppercase letters and 10 digits, giving 36^8 possible
     * names. Each character is picked as floor(Math.random() * 36). Since Math.random() is below
     * 1, the index stays in 0..35. For example, 0.999 × 36 = 35.96, which gives index 35, the
     * digit 9.
     */
    public String getRandomFileName() {
        String characters =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                        "0123456789";

        StringBuilder builder = new StringBuilder();
        int length = 8;

        // Post-decrement runs the loop body for length values 8 down to 1, which is exactly 8
        // times.
        while (length-- != 0) {
            builder.append(characters.charAt((int) (Math.random() * characters.length())));
        }
        return builder.toString();
    }


    /**
     * Sizes both surfaces to the karaoke video's aspect ratio while keeping the current layout
     * width. For example, a 1280×720 video gives a ratio of 0.5625, and a width of 600 then gives
     * a height of 337. The same params object is applied to both views, so the two surfaces get
     * identical sizes.
     */
    private void adjustVideoAspect() {
        int vidWidth = watchPlayer.getVideoWidth();
        int vidHeight = watchPlayer.getVideoHeight();
        float vidProportion = (float) vidHeight / vidWidth;
        ViewGroup.LayoutParams viewParams = watchSurfaceView.getLayoutParams();
        viewParams.height = (int) (viewParams.width * vidProportion);
        watchSurfaceView.setLayoutParams(viewParams);
        collabSurfaceView.setLayoutParams(viewParams);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both players are freed when the activity leaves the foreground. releasePlayers also
        // clears the prepared flags, so any new players must go through the handshake again.
        releasePlayers();

        if(mixingReceiver!=null) {
            Log.i("PreviewCollabActivity","onPause method is called");
            unregisterReceiver(mixingReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("PreviewCollabActivity","onStop method is called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayers checks each player for null first, so calling it again after onPause does
        // no harm.
        releasePlayers();
        Log.i("PreviewCollabActivity","onDestroy method is called");
        // Removes this activity's mixing callback from the application, so results that arrive
        // later do not reach a destroyed screen.
        GSharpApplication.getInstance().clearListeners(null, mixingListener);
    }


    private void releasePlayers() {
        if(watchPlayer != null) {
            watchPlayer.release();
            watchPlayer = null;
        }
        // Fresh players prepare again, so neither counts as prepared until its own callback.
        watchPrepared = false;
        collabPrepared = false;
        if(collabPlayer != null) {
            collabPlayer.release();
            collabPlayer = null;
        }
    }

    @Override
    public void start() {//playing media
        // Resumes both only when both exist. The other control methods below call the players
        // without this check.
        if(collabPlayer!=null && watchPlayer!=null){
            watchPlayer.start();
            collabPlayer.start();
        }
    }

    @Override
    public void stop() {
        watchPlayer.stop();
        collabPlayer.stop();
    }

    @Override
    public void pause() {
        watchPlayer.pause();
        collabPlayer.pause();
    }

    /**
     * Reports the shorter of the two durations, so the seek range fits both clips. For example,
     * 180000 ms and 175500 ms give 175500. Any exception is logged and 0 is returned.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        try {
            if (watchPlayer.getDuration() < collabPlayer.getDuration())
                duration = watchPlayer.getDuration();
            else
                duration = collabPlayer.getDuration();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        // Position comes from the watch player alone, which serves as the clock for the pair. Any
        // exception is logged and 0 is returned.
        int position = 0;
        try {
            position = watchPlayer.getCurrentPosition();
        }catch (Exception e){
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public void seekTo(int pos) {
        // Both players seek to the same position to keep them aligned.
        watchPlayer.seekTo(pos);
        collabPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // The pair counts as playing only when both players exist and both are playing.
        return (watchPlayer!=null && collabPlayer!=null &&watchPlayer.isPlaying() && collabPlayer.isPlaying());
    }

    @Override
    public int getBufferPercentage() {
        // A constant 0 is reported as the buffer percentage.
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
    public void onControllerHidden() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver for the com.valnovio.CUSTOM_INTENT action, matching the
        // unregister in onPause.
        registerReceiver(mixingReceiver, new IntentFilter("com.valnovio.CUSTOM_INTENT"));
    }

    /**
     * The system back key shows the same two confirmation dialogs as the on-screen back button,
     * chosen by isSaved.
     */
    @Override
    public void onBackPressed(){
        AlertDialog.Builder builder=new AlertDialog.Builder(PreviewCollabActivity.this);

        if(isSaved){
            builder.setTitle("Quit Audition")
                    .setIcon(null)
                    .setMessage("Are you sure you want to quit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }}).show();
        } else {
                builder.setTitle("Quit Audition")
                        .setIcon(null)
                        .setMessage(getString(R.string.press_back_button))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
        }
    }
}
