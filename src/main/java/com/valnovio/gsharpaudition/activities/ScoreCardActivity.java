/*
 * Shows the score for a finished recording and plays it back with the mixed backing audio.
 * onCreate reads the recording and song id from the launching intent and builds an AudioMixer over
 * the vocal file and a backing wav. It swings the needle in a loop and sends the vocal through
 * VocalUploadTask, whose JSON reply sets the score, settles the needle and writes vocal id and
 * score to the database. Once the surface exists, a MediaPlayer plays the video or the vocal file,
 * and a background thread feeds mixed chunks to an AudioTrack only while that player reports
 * playing. MediaControllerView drives play, pause and seek through the PlayerControl methods, and
 * a seek moves the player and the mixer together.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.VocalUploadTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.AudioMixer;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.MediaControllerView;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.Recording;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as surface callback, prepared listener and the controller's PlayerControl, so surface,
 * MediaPlayer and mixing thread all hang off one instance.
 */
public class ScoreCardActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaControllerView.PlayerControl{

	/**
	 * Created in surfaceCreated and set to null by releasePlayer; the mixing thread checks it for
	 * null on every pass before reading audio.
	 */
	private MediaPlayer mediaPlayer;

    private ArrayList<String> artists;

    private String songId;

    private String songTitle;

    private LyricsData lyrics;
	
	/**
	 * Deserialized from the intent extra "recordingObj"; its status, vocal id, score and sharing
	 * mode change here and are written back through recordingRepository.
	 */
	private Recording recording;

	private SurfaceHolder surfaceHolder;

	private ImageView posterView;

	private GSharpDatabaseHelper recordingRepository;

	public SurfaceView surfaceView;

	private LinearLayout postMixingLayout;

	private Button saveButton, postButton, recordingsButton;
	ImageView analyticsButton, backButton, saveRecordingButton;
	RotateAnimation needleAnimation;
	Intent intent;
	TextView scoreView, waitText;
	ImageView needleView;
	private TextView currentTimeView, maxTimeView;
	private SeekBar seekBar;
	private ImageButton  playButton, fastForwardButton, rewindButton;
    String vocalId, score;

	FirebaseStorage firebaseStorage;
	StorageReference storageReference;

	/**
	 * Owned by the mixing loop: each start of mixing stops the previous thread first, and the
	 * thread releases its own AudioTrack in its finally block.
	 */
	private Thread audioThread;
	AudioTrack audioTrack;
	private LinearLayout recordingPlayerLayout;


    boolean wasPlaying = false;
    private String mixType;
    /**
     * Handed to the mixer and used by seekTo to turn milliseconds into a mixer position.
     */
    private int sampleRate = AppConfig.sampleRate;

	boolean isSurfaceReady = false;
    MediaControllerView mediaController;

    /**
     * Passed to readNextChunk on every loop pass; nothing in this class changes these three values
     * from their defaults.
     */
    float pitch = 0.0f;
    float tempo = 1.0f;
    float rate = 1.0f;
	AudioMixer audioProcessor;
    int channelCount = 2;
    /**
     * Initial array only: each loop pass replaces it with whatever readNextChunk returns, which
     * may be null.
     */
    byte[] audioBuffer = new byte[1296];

    VocalUploadTask vocalUploader;
    private String gisId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_card);
		FirebaseApp.initializeApp(this);
		postMixingLayout = (LinearLayout)findViewById(R.id.layoutPostMixing);
		posterView = (ImageView) findViewById(R.id.songIconPoster);
		surfaceView=(SurfaceView)findViewById(R.id.SurfaceViewAddEffects);
		FrameLayout frameLayout= (FrameLayout) findViewById(R.id.VideoSurfaceFrameLayout);
		// Tapping the video area toggles the controller on ACTION_DOWN; returning true consumes
		// the touch so it goes no further.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(mediaController!=null) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(2000);
                        }
                    }
                }
				return true;
			}
		});
		mediaController = new MediaControllerView(this);
		setupSurface();

		backButton = (ImageView) findViewById(R.id.backBtn);
		scoreView = (TextView) findViewById(R.id.score);
		waitText = (TextView) findViewById(R.id.waitText);
		analyticsButton = (ImageView) findViewById(R.id.scoreAnalytics);
		saveRecordingButton = (ImageView) findViewById(R.id.saveRecording);
		needleView = (ImageView) findViewById(R.id.score_needle);
		currentTimeView = (TextView) findViewById(R.id.textViewCurDur);
		maxTimeView = (TextView) findViewById(R.id.textViewMaxDur);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playButton = (ImageButton) findViewById(R.id.playButton);
		fastForwardButton = (ImageButton) findViewById(R.id.fastforward_button);
		rewindButton = (ImageButton) findViewById(R.id.rewind_button);
		recordingPlayerLayout = (LinearLayout) findViewById(R.id.recordingplayer);
        gisId = PrefsManager.getInstance(this).getGisID();

		/*
		firebase storage
		 */

		firebaseStorage=FirebaseStorage.getInstance();
		Log.i("firebase_storage",firebaseStorage.toString());


		analyticsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(ScoreCardActivity.this, "Feature will be available soon!!", Toast.LENGTH_LONG).show();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmQuit();
			}
		});

		// getting recording detail
		intent = getIntent();
		String duration = intent.getStringExtra("duration");
		songId = intent.getStringExtra("song_id");
		mixType = "amateur";
		lyrics = (LyricsData) intent.getExtras().getSerializable("lyricsObj");
		recording = (Recording) intent.getExtras().getSerializable("recordingObj");

        // Prefers the karaoke wav for this song and falls back to the vocal-type wav when the
        // karaoke file is missing; the fallback path is not checked for existence.
        String wavFileLocation = AppConfig.wavRecordingPath(songId, AppConfig.karaokeType);
        File file = new File(wavFileLocation);
		if (!file.exists())  {
            wavFileLocation = AppConfig.wavRecordingPath(songId, AppConfig.vocalType);
			Log.w("MIXING","with vocal karaoke");
		}
		audioProcessor = new AudioMixer(recording.getVocalPath(), wavFileLocation, sampleRate, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO, 160,
				AudioMixer.CHANNEL_STEREO);

		artists = intent.getStringArrayListExtra("song_artists");
  		songTitle = intent.getExtras().getString("song_title");

		ImageView songImage = (ImageView) findViewById(R.id.song_Image_card);
		String imageUrl = AppConfig.songIconUrl(songId,"true");
		Picasso.with(this).load(imageUrl).into(songImage);

		TextView songNameText = (TextView) findViewById(R.id.songName_card);
		songNameText.setText(songTitle);

		TextView songArtistText = (TextView) findViewById(R.id.songArtist_card);
		songArtistText.setText("");
		recordingRepository = new GSharpDatabaseHelper();

		Log.i("Video Effects", "Start Copying wav");

		// Uploads the vocal for scoring; the callback gets the server's JSON, whose vocal_id and
		// integer score fields drive the rest of the screen.
		vocalUploader = new VocalUploadTask(ScoreCardActivity.this, songId, PrefsManager.getInstance(ScoreCardActivity.this).getGisID(), "0"+duration, mixType, new JsonCallback() {
			@Override
			public void onJson(JSONObject json) {
                try {
                    Log.i("SYNCMEDIASCORE", "Upload Vocals response: "+json.toString(4));
                    vocalId=json.getString("vocal_id");
                    score=String.valueOf(json.getInt("score"));
					// Replaces the waiting wobble with a single sweep to the score's angle.
					animateNeedleTo(score);
					waitText.setVisibility(View.GONE);
					scoreView.setVisibility(View.VISIBLE);
					scoreView.setText(score);

					// A successful response moves the recording to statusScored and stores the vocal
					// id and score in memory and in the database.
					recording.setStatus(AppConfig.statusScored);
					recording.setVocalId(vocalId);
					Log.i("SYNCMEDIASCORE","String value: "+score);
					Log.i("SYNCMEDIASCORE","String value: "+Integer.parseInt(score));

					recording.setScore(Integer.parseInt(score));
					Log.i("SYNCMEDIASCORE","String value: "+recording.score);

					// The score goes to the database in its string form, the same value shown in
					// scoreView.
					recordingRepository.updateVocalIdAndScore(recording.id, AppConfig.statusScored, vocalId, score);

				} catch (JSONException e) {
					e.printStackTrace();
					waitText.setVisibility(View.GONE);
					Toast.makeText(ScoreCardActivity.this, "Could not get score", Toast.LENGTH_SHORT).show();
                }
			}
		});
        vocalUploader.setRecordingItem(recording);
		// The needle starts wobbling before the upload begins and keeps going until a reply with a
		// score clears it in animateNeedleTo.
		startNeedleAnimation();
        vocalUploader.runIfOnline();

		saveButton = (Button) findViewById(R.id.buttonSaveVideo);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving changes only the sharing mode. Posting also moves the status to
				// statusPosted.
				recording.setSharingMode("private");
                recordingRepository.updateStatusAndMode(recording);
				saveButton.setText("SAVING...");
			}
		});

		postButton = (Button) findViewById(R.id.buttonPostVideo);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recording.setSharingMode("public");
				recording.setStatus(AppConfig.statusPosted);
				recordingRepository.updateStatusAndMode(recording);
				postButton.setText("POSTING...");
				if(recording.getScore() > -1){
					Log.i("SYNCMEDIAURL",String.valueOf(recording.getScore()));
				}
			}
		});

		recordingsButton = (Button) findViewById(R.id.buttonRecordings);
		recordingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordingsIntent = new Intent(ScoreCardActivity.this, RecordingsActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the recordings screen out of the back stack once
				// the user leaves it.
				recordingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(recordingsIntent);
			}
		});

	}

	// keeps the surface height and sets the width from the video's aspect ratio
	private void resizeVideoSurface() {
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		// Example: a 1280x720 video gives 1.777…, so a surface 600 px high gets width (int)(1.777…
		// * 600) = 1066. If both dimensions are 0, 0f/0 is NaN and the cast gives width 0.
		float videoProportion = (float) videoWidth / videoHeight;

		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();


		// Relies on lp.height being an exact pixel size; the negative MATCH_PARENT and
		// WRAP_CONTENT constants do not scale to a real width.
		lp.width = (int) (videoProportion * lp.height);

		surfaceView.setLayoutParams(lp);

	}

	public void setupSurface() {
		// Registering this activity as callback means the player is built in surfaceCreated, once
		// the surface is ready, not in onCreate.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceView.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh player is built each time the surface is created; an earlier one is only
		// released by releasePlayer in onPause or onDestroy.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		try {
			// With video, the player shows the recorded video; without it, the player runs the
			// vocal file muted behind the song poster, so it only times playback for the mixing
			// thread.
			if(recording.isVideoEnabled()) {
				mediaPlayer.setDataSource(recording.getVideoPath());
			} else {
				mediaPlayer.setDataSource(recording.getVocalPath());
                mediaPlayer.setVolume(0, 0);
                String imageUrl = AppConfig.songIconUrl(songId,"true");
                Picasso.with(this).load(imageUrl).into(posterView);
				posterView.setVisibility(View.VISIBLE);
			}
			// prepare() blocks until the source is ready; an unreadable path throws IOException,
			// which is only printed.
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			resizeVideoSurface();
			// At the end of playback the play icon is restored and the mixer rewound, so the next
			// start plays the mix from the beginning along with the player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaController.pauseButton.setImageResource(R.drawable.player_play_ic);
					audioProcessor.rewind();
					mediaController.show(3000);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


	@Override
	public void onPrepared(MediaPlayer mp) {
        // Hooks the controller to this activity as its player and anchors it over the video frame,
        // then starts video and mixed audio together so they begin in step.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView((FrameLayout)findViewById(R.id.VideoSurfaceFrameLayout));
        mediaPlayer.start();
        startAudioMixing();
        mediaController.show(1500);
	}

	private void startAudioMixing() {
		// A new prepare replaces the thread and track of the one before.
		AppUtils.stopThread(audioThread);
		audioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The track is sized to the smallest buffer the platform allows for this rate
					// as 16-bit mono, which keeps the delay between a written chunk and its sound
					// short.
					int minBufferSize = AudioTrack.getMinBufferSize(AppConfig.sampleRate,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							AppConfig.sampleRate,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							minBufferSize,
							AudioTrack.MODE_STREAM);

					audioTrack.setStereoVolume(1.0f, 1.0f);
					audioTrack.flush();
					audioTrack.play();
					// feed mixed audio to the track while the video is playing, until
					// AppUtils.stopThread interrupts the loop; the track is released when it ends
					while (!Thread.currentThread().isInterrupted()) {
						// While the player is missing or paused, the loop sleeps 10 ms per pass
						// instead of reading, so the mixer position only advances during playback.
						if(mediaPlayer != null && mediaPlayer.isPlaying()) {
							audioBuffer = audioProcessor.readNextChunk(0,pitch,tempo,rate);
							if(audioBuffer != null) {
								// In MODE_STREAM write blocks until the track takes the chunk,
								// which paces the loop to the audio rate.
								audioTrack.write(audioBuffer, 0, audioBuffer.length);
							}
						} else
							Thread.sleep(10);
					}
				} catch (Exception ex) {
					// An interrupt during sleep arrives here as InterruptedException and ends the
					// loop just as the interrupted flag does; any other error also ends mixing.
					ex.printStackTrace();
				} finally {
					if (audioTrack != null)
						audioTrack.release();
				}

			}
		});
		audioThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the player is released here; the mixing thread keeps running and idles on its null
		// check until onDestroy stops it.
		releasePlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the thread lets its finally block release the AudioTrack.
		AppUtils.stopThread(audioThread);
		releasePlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer  != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void startPlayback() {
		mediaPlayer.start();

	}

	@Override
	public void stopPlayback() {
		mediaPlayer.stop();
	}

	@Override
	public void pausePlayback() {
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
		// Converts milliseconds to a mixer position of sampleRate units per second times two, the
		// byte size of one 16-bit mono sample: at 16000 Hz, 1500 ms gives 16000*1500*2/1000 =
		// 48000. The long cast matters because at 44100 Hz the product would pass
		// Integer.MAX_VALUE after about 24 seconds.
		audioProcessor.seekTo((int) ((long) sampleRate * pos * 2 / 1000));
	}

	@Override
	public boolean isPlaying() {
		return  mediaPlayer.isPlaying();
	}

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
	 * Both the back arrow and the system back key come here, so both routes apply the same status
	 * check.
	 */
	public void confirmQuit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Statuses below statusUnsaved ask before quitting. Higher statuses finish straight away.
		if(recording.getStatus() < AppConfig.statusUnsaved) {
			builder.setTitle("Quit").setIcon(null).setMessage("Your Recordings will not be saved!\n Are you sure you want to quit?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null reference is saved, as its string form under the key "reference".
		if(storageReference !=null){
			outState.putString("reference",storageReference.toString());
			Log.i("firebase_storage","Storing reference:- "+storageReference.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.score_card_activity_menu, menu);
		return true;
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(id==R.id.share_menu){

		}
		return true;
	}

	private void animateNeedleTo(final String scoreValue) {
        // Clearing first stops the endless wobble from startNeedleAnimation so this sweep takes
        // over.
        needleView.clearAnimation();
		// score*17/10 is integer arithmetic before the float add: score 75 gives 1275/10 = 127, so
		// the needle ends at 7°; 0 ends at -120° and 100 at 50°.
		float endDegree = Integer.parseInt(scoreValue) * 17 / 10 + -120.0f;
		// Sweeps from -120° over 2000 ms around a pivot at the horizontal centre and 65% of the
		// view's height.
		RotateAnimation rotateAnimation = new RotateAnimation(-120.0f, endDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.65f);
		rotateAnimation.setDuration(2000);
		// The fill flags hold the start angle before the sweep and the end angle after it, so the
		// needle stays on the score.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillBefore(true);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The text was already set in onJson; this sets it again once the sweep ends.
				scoreView.setText(scoreValue);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		needleView.startAnimation(rotateAnimation);
	}

	public void startNeedleAnimation() {
		// Swings between -110° and 110° around a pivot at 75% of the height, 700 ms each way,
		// reversing forever until animateNeedleTo clears it.
		needleAnimation = new RotateAnimation(-110, 110, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.75f);
		needleAnimation.setDuration(700);
		needleAnimation.setRepeatMode(Animation.REVERSE);
		needleAnimation.setRepeatCount(Animation.INFINITE);
		needleView.startAnimation(needleAnimation);
	}

	@Override
	public void onBackPressed() {
		confirmQuit();
	}
}
