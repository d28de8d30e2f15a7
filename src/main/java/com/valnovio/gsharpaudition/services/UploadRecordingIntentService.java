/*
 * Background service that saves one recording. It uploads the video to Firebase Storage and stores
 * the download URL with status "saving". It then asks the web service to mix the video with
 * ScoreTask and polls VideoStatusTask every two seconds until the service reports done or an
 * error. Each path ends in finish, which sets the recording's final status and broadcasts the
 * outcome. Callbacks pass the recording, reg id and job id along, so no state is shared between
 * steps.
 */
package com.valnovio.gsharpaudition.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.tasks.ScoreTask;
import com.valnovio.gsharpaudition.tasks.VideoStatusTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.Recording;

import org.json.JSONObject;

import java.io.File;

/**
 * Saves a recorded video: stores it in Firebase storage, records that location, asks the web
 * service to mix it (ScoreTask), polls until the service says the mix is done (VideoStatusTask),
 * marks the recording saved and broadcasts com.valnovio.CUSTOM_INTENT. A failed step marks the
 * recording failed and sends the same broadcast with EXTRA_SAVED false.
 */
public class UploadRecordingIntentService extends IntentService {
    public static final String ACTION_UPLOAD_NEW = "com.valnovio.gsharpaudition.services.action.upload_new";
    public static final String EXTRA_SAVED = "saved";
    private static final long POLL_INTERVAL_MS = 2000;

    public UploadRecordingIntentService() {
        super("UploadRecordingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only ACTION_UPLOAD_NEW is handled. A null intent or any other action is ignored.
        if (intent == null || !ACTION_UPLOAD_NEW.equals(intent.getAction())) {
            return;
        }
        final Recording recording = (Recording) intent.getSerializableExtra("recordingObj");
        final String songId = intent.getStringExtra("song_id");
        final String vocalId = intent.getStringExtra("vocalId");
        final boolean isCollab = intent.getBooleanExtra("isCollab", false);
        // The logged-in user's reg id names the storage folder and is sent with both service
        // calls.
        final String regId = PrefsManager.getInstance(this).getGisID();
        final GSharpDatabaseHelper store = new GSharpDatabaseHelper();
        File video = new File(intent.getStringExtra("video_file_path"));

        FirebaseApp.initializeApp(this);
        FirebaseStorage.getInstance().getReference().child("videos/" + regId + "/" + video.getName())
                .putFile(Uri.fromFile(video))
                .addOnSuccessListener(new UploadTask.OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        final String location = snapshot.getDownloadUrl().toString();
                        // The download URL is stored with the recording before mixing starts.
                        store.updateFirebaseUri(recording.id, AppConfig.statusSaving, location);
                        // The mixing request is posted to the main looper rather than run inside
                        // the upload listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                requestMixing(store, recording, regId, songId, vocalId, isCollab, location);
                            }
                        });
                    }
                })
                .addOnFailureListener(new UploadTask.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("UploadRecording", "storing the video failed", e);
                        finish(store, recording, false);
                    }
                });
    }

    private void requestMixing(final GSharpDatabaseHelper store, final Recording recording, final String regId,
                               String songId, final String vocalId, final boolean isCollab, String location) {
        ScoreTask mixing = new ScoreTask(regId, location, vocalId, isCollab, songId, recording.mode, new JsonCallback() {
            @Override
            public void onJson(JSONObject reply) {
                // For a collab the service's reply gives the job to poll under "video_id".
                // Otherwise the vocal id serves as the job id.
                String jobId = isCollab ? reply.optString("video_id") : vocalId;
                poll(store, recording, regId, jobId, isCollab);
            }
        });
        // When the request cannot be submitted, the recording is marked failed at once.
        if (!mixing.submitIfConnected(this)) {
            finish(store, recording, false);
        }
    }

    private void poll(final GSharpDatabaseHelper store, final Recording recording, final String regId,
                      final String jobId, final boolean isCollab) {
        VideoStatusTask statusTask = new VideoStatusTask(regId, jobId, isCollab, new JsonCallback() {
            @Override
            public void onJson(JSONObject status) {
                // A missing reply or a status other than 1 ends in failure. Status 1 with "done"
                // true ends in success, and otherwise the check repeats.
                if (status == null || status.optInt("status") != 1) {
                    finish(store, recording, false);
                } else if (status.optBoolean("done")) {
                    finish(store, recording, true);
                } else {
                    // Each new check runs on the main looper POLL_INTERVAL_MS after the last
                    // reply. A slow mix therefore costs one request every two seconds until an
                    // answer arrives.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            poll(store, recording, regId, jobId, isCollab);
                        }
                    }, POLL_INTERVAL_MS);
                }
            }
        });
        if (!statusTask.startIfOnline(this)) {
            finish(store, recording, false);
        }
    }

    private void finish(GSharpDatabaseHelper store, Recording recording, boolean saved) {
        // Every path of the save, including upload failure, reaches this method, so a recording
        // always leaves the "saving" state as saved or failed.
        store.updateStatus(recording.id, saved ? AppConfig.statusSaved : AppConfig.statusFailed);
        // RecordingMixingCompletedReceiver reads EXTRA_SAVED from this broadcast.
        sendBroadcast(new Intent("com.valnovio.CUSTOM_INTENT").putExtra(EXTRA_SAVED, saved));
    }
}
