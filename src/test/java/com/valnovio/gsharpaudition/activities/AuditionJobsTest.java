/*
 * Robolectric tests that drive the singing flows end to end against the test service from
 * ServiceTestBase: a solo take on the audition screen, its score card, saving the mix, the
 * audition form, effects, analytics, the collab preview with its upload service, and the My
 * Recordings list and player. Most tests chain through shared helpers. singInTune feeds the
 * microphone, audition records a take and returns the score card's intent, scoredCard opens that
 * card and waits for the score, and runUploadService runs the save started by a screen. Each step
 * reads the Recording carried in the previous screen's intent and checks its status in
 * GSharpDatabaseHelper.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.models.VoiceEffect;
import com.valnovio.gsharpaudition.ServiceTestBase;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.services.UploadRecordingIntentService;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.GSharpDatabaseHelper;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;
import com.valnovio.gsharpaudition.utils.NotesView;
import com.valnovio.gsharpaudition.utils.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuditionJobsTest extends ServiceTestBase {
    private String regId;

    /**
     * Runs before every test and signs in. It also makes the s1 vocal and karaoke WAV paths
     * playable for both types, so every test that opens an audition screen for s1 finds its
     * backing files in place.
     */
    @Before
    public void setUp() throws Exception {
        regId = signedIn("Asha", "asha@example.com");
        deviceWithCamera();
        for (String type : new String[]{AppConfig.vocalType, AppConfig.karaokeType}) {
            playable(AppConfig.wavRecordingPath("s1", type));
        }
    }

    /** Feeds the song's guide melody to the microphone, as a singer in tune would sing it. */
    private void singInTune(String songId) {
        // The guide melody comes from the same service the app uses, Base64-decoded into a whole
        // WAV file held in memory.
        byte[] wav = Base64.decode(ApiClient.getKaraoke(songId, AppConfig.vocalType, RuntimeEnvironment.getApplication())[0], Base64.DEFAULT);
        // The read position starts past the 44-byte canonical WAV header, so only sample data
        // reaches the recorder. It is a one-element array because the anonymous source below can
        // only capture effectively final locals but must advance the position between calls.
        final int[] at = {44};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Copies at most what the recorder asked for and what is left. At 100 bytes left
                // with a 4096-byte request, n is 100; after that n is 0 or less.
                int n = Math.min(size, wav.length - at[0]);
                if (n <= 0) {
                    // Once the guide is used up the recorder reads 0 bytes on every later call
                    // rather than an error, so a take that lasts longer than the melody simply
                    // stops gaining audio.
                    return 0;
                }
                System.arraycopy(wav, at[0], data, offset, n);
                at[0] += n;
                return n;
            }
        });
    }

    /**
     * Builds the extras the audition and listen screens read. The lyrics come from the notes file
     * fetched for the song and are parsed into a LyricsData that travels as a serializable extra.
     */
    private Intent songIntent(String songId) {
        String lyricsPath = ApiClient.fetchNotes(songId, RuntimeEnvironment.getApplication())[0];
        LyricsData lyrics = new LyricsFromFile().LyricsObj(lyricsPath);
        return new Intent().putExtra("song_id", songId).putExtra("song_title", "Twinkle Little Star")
                .putStringArrayListExtra("song_artists", new ArrayList<>(Arrays.asList("Traditional")))
                .putExtra("song_album", "Nursery Classics")
                .putExtra("video_path", "yt_twinkle").putExtra("sung_count", "0").putExtra("lyricsObj", lyrics);
    }

    /**
     * Sings the song in tune on the audition screen, the camera left on or switched off, and stops
     * after a few seconds; a take with video gets the file that the camera would record.
     */
    private Intent audition(String songId, boolean camera) throws Exception {
        // The source must be set before the screen opens, so that the recorder it creates reads
        // the guide from the first buffer.
        singInTune(songId);
        StartAuditionActivityNew audition = open(StartAuditionActivityNew.class, songIntent(songId));
        // The stop button gets its listener only once the screen has finished setting up, so
        // clicking earlier would do nothing.
        await(() -> audition.findViewById(R.id.stopnSubmitBtn).hasOnClickListeners());
        // The camera starts on. One click switches it off, so the Recording carried forward has
        // video disabled.
        if (!camera) {
            audition.findViewById(R.id.CameraOnOff).performClick();
        }
        audition.findViewById(R.id.buttonStartAudition).performClick();
        // After only one second, the first stop press is expected to be refused with a toast and
        // the take keeps running.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        audition.findViewById(R.id.stopnSubmitBtn).performClick();
        awaitToast("You have to sing for atleast 1 min for evaluation purposes!");
        // Seven more seconds of looper time let the take run on. The lyrics view must show text by
        // then, which shows the song is playing in step with the recording.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertTrue(((TextView) audition.findViewById(R.id.textView1)).getText().length() > 0);
        // The second stop press is accepted and the screen launches the score card; started
        // returns the intent it fired.
        audition.findViewById(R.id.stopnSubmitBtn).performClick();
        Intent score = started(audition);
        Recording recording = (Recording) score.getSerializableExtra("recordingObj");
        if (recording.isVideoEnabled()) {
            Files.write(new File(recording.getVideoPath()).toPath(), new byte[]{1, 2, 3, 4});
        }
        return score;
    }

    @Test
    public void soloAuditionRecordsTheVoiceAndOpensTheScoreCard() throws Exception {
        Intent score = audition("s1", true);
        assertEquals(ScoreCardActivityNew.class.getName(), score.getComponent().getClassName());
        Recording recording = (Recording) score.getSerializableExtra("recordingObj");
        assertTrue(recording.isVideoEnabled());
        // The status is checked in both places: on the object handed to the score card, and in the
        // database row.
        assertEquals(AppConfig.statusRecorded, recording.getStatus());
        assertEquals(AppConfig.statusRecorded, new GSharpDatabaseHelper().getStatus(recording.id));
        byte[] voice = Files.readAllBytes(new File(recording.getVocalPath()).toPath());
        // Bytes 24 to 27 of a WAV header hold the sample rate, little-endian. Two bytes suffice
        // for rates under 65536: for example 44100 is stored as 0x44, 0xAC, and 0x44 | 0xAC << 8
        // gives 44100.
        assertEquals(AppConfig.sampleRate, (voice[24] & 0xff) | (voice[25] & 0xff) << 8);
        // The file must be longer than the header plus three seconds of two-byte samples at the
        // sample rate, at least 264600 bytes at 44100.
        assertTrue(voice.length > 44 + 3 * 2 * AppConfig.sampleRate);
    }

    @Test
    public void quitDialogEndsTheAuditionAndAMissingHeadsetIsWarned() throws Exception {
        StartAuditionActivityNew audition = open(StartAuditionActivityNew.class, songIntent("s1"));
        await(() -> audition.findViewById(R.id.stopnSubmitBtn).hasOnClickListeners());
        audition.findViewById(R.id.buttonStartAudition).performClick();
        assertEquals("You are not using headphone !!!! please use headphone", ShadowToast.getTextOfLatestToast());
        audition.findViewById(R.id.backBtn).performClick();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(audition.isFinishing());
        // Quit during the countdown: the song never starts and no recording is stored.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(new GSharpDatabaseHelper().getSingleRecordingDetailsById().isEmpty());
    }

    /**
     * Yields a score card for an in-tune solo take. It waits until the score view is visible,
     * because scoring finishes after the card opens. A take of the guide itself must score exactly
     * "100".
     */
    private ScoreCardActivityNew scoredCard(boolean camera) throws Exception {
        ScoreCardActivityNew card = open(ScoreCardActivityNew.class, audition("s1", camera));
        TextView score = (TextView) card.findViewById(R.id.score);
        await(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("100", score.getText().toString());
        return card;
    }

    @Test
    public void scoreCardSavesTheMixAndTheFormSubmitsIt() throws Exception {
        ScoreCardActivityNew card = scoredCard(false);
        Recording recording = (Recording) card.getIntent().getSerializableExtra("recordingObj");
        GSharpDatabaseHelper store = new GSharpDatabaseHelper();
        assertEquals(AppConfig.statusScored, store.getStatus(recording.id));
        card.findViewById(R.id.submitRecordForAuditionButton).performClick();
        // Pressing submit before saving only shows the toast and starts nothing. A started
        // activity here would be picked up by the later started call.
        assertEquals(card.getString(R.string.press_submit_button), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.submitRecordButton).performClick();
        // Saving mixes the voice with the karaoke track in the background, so the test polls the
        // database rather than the view.
        await(() -> store.getStatus(recording.id) == AppConfig.statusSaved);
        byte[] voice = Files.readAllBytes(new File(recording.getVocalPath()).toPath());
        byte[] mix = Files.readAllBytes(new File(recording.getMixedPath()).toPath());
        // The mix must have about the voice's length, within 320 bytes, yet differ from it. This
        // shows the karaoke track was mixed in rather than the voice being copied.
        assertEquals(voice.length, mix.length, 2 * 160);
        assertTrue(!Arrays.equals(voice, mix));

        card.findViewById(R.id.submitRecordForAuditionButton).performClick();
        Intent formIntent = started(card);
        // The form receives only the recording id and looks up the rest from the store.
        assertEquals(recording.id, formIntent.getStringExtra("recordingObjId"));
        FillFormActivity form = open(FillFormActivity.class, formIntent);
        // Terms are accepted but the other fields are empty, so submitting must put an error on
        // the name field and send nothing.
        form.findViewById(R.id.termsAndConditionsCheckBox).performClick();
        form.findViewById(R.id.submitButton).performClick();
        assertTrue(((EditText) form.findViewById(R.id.nameEditText)).getError() != null);
        type(form, R.id.nameEditText, "Asha Rao");
        type(form, R.id.emailIdEditText, "asha@example.com");
        // The number is typed with a country code, a space and a dash. The service must receive
        // only the ten local digits, "9876543210".
        type(form, R.id.mobileNumberEditText, "+91 98765-43210");
        // Both gender boxes are clicked in turn, and the service must receive "Female", the last
        // one chosen.
        form.findViewById(R.id.maleCheckBox).performClick();
        form.findViewById(R.id.femaleCheckBox).performClick();
        form.findViewById(R.id.submitButton).performClick();
        await(() -> store.getStatus(recording.id) == AppConfig.statusSubmitted);
        // Exactly one submission reached the service, so the earlier refused submit sent nothing.
        assertEquals(1, service.formSubmissions.size());
        assertEquals("9876543210", service.formSubmissions.get(0).get("mobileNumber").asText());
        assertEquals("Female", service.formSubmissions.get(0).get("gender").asText());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void deletingOnTheScoreCardRemovesTheRecording() throws Exception {
        // Uses a take with video, so the discard has a video file to deal with as well.
        ScoreCardActivityNew card = scoredCard(true);
        Recording recording = (Recording) card.getIntent().getSerializableExtra("recordingObj");
        card.findViewById(R.id.discardButton).performClick();
        // The discard button asks for confirmation first; only the positive button deletes and
        // closes the card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(card.isFinishing());
        // A second delete of the same id is expected to return false, which the test takes as the
        // row being gone already.
        assertTrue(!new GSharpDatabaseHelper().deleteRecording(recording.id));
    }

    @Test
    public void effectsScoreCardAndAnalyticsScreensWorkFromTheirIntents() throws Exception {
        ScoreCardActivityNew card = scoredCard(true);
        // The master volume moves before the mix has its track.
        ((SeekBar) card.findViewById(R.id.seekBarVol)).setProgress(40);
        // Applying effects from the new score card opens AddEffectsActivity with the same
        // Recording. That intent is reused below to open three other screens.
        card.findViewById(R.id.buttonApplyEffects).performClick();
        Intent effectsIntent = started(card);
        Recording recording = (Recording) effectsIntent.getSerializableExtra("recordingObj");

        // The effects screen gets a copy of the intent, so that its changes don't alter the extras
        // reused for ScoreCardActivity and AnalyticsActivity below.
        AddEffectsActivity effects = open(AddEffectsActivity.class, new Intent(effectsIntent));
        ((SeekBar) effects.findViewById(R.id.seekBarVol)).setProgress(40);
        ((RadioGroup) effects.findViewById(R.id.radioGrpEffects)).check(R.id.radioEffectEcho);
        effects.findViewById(R.id.buttonApplyEffects).performClick();
        Intent applied = started(effects);
        // The effects screen hands the chosen effect to the older ScoreCardActivity, not
        // ScoreCardActivityNew.
        assertEquals(ScoreCardActivity.class.getName(), applied.getComponent().getClassName());
        assertEquals("ECHO", ((VoiceEffect) applied.getSerializableExtra("selected_effect")).getEffectName());

        ScoreCardActivity scoreCard = open(ScoreCardActivity.class, effectsIntent);
        TextView score = (TextView) scoreCard.findViewById(R.id.score);
        // Waits on the text itself, not on visibility, until the score arrives.
        await(() -> "100".equals(score.getText().toString()));
        scoreCard.findViewById(R.id.buttonPostVideo).performClick();
        // Posting is checked at once without waiting, so the status must be written during the
        // click.
        assertEquals(AppConfig.statusPosted, new GSharpDatabaseHelper().getStatus(recording.id));
        scoreCard.findViewById(R.id.buttonRecordings).performClick();
        assertEquals(RecordingsActivity.class.getName(), started(scoreCard).getComponent().getClassName());

        // The analytics screen needs the vocal id and a mode on top of the recording extras.
        AnalyticsActivity analytics = open(AnalyticsActivity.class, new Intent(effectsIntent)
                .putExtra("vocal_id", recording.vocalId).putExtra("mode", "amateur"));
        assertTrue(ShadowToast.showedToast(recording.vocalId));
        // The notes animation area must hold a NotesView as its first child once the screen opens.
        assertTrue(((ViewGroup) analytics.findViewById(R.id.notesAnimLayout)).getChildAt(0) instanceof NotesView);
    }

    /** Runs the upload service that the screen started, and the polling it starts, to its end. */
    private void runUploadService(Recording recording, int endStatus) throws Exception {
        // A save runs its work through UploadRecordingIntentService. Robolectric only records the
        // start, so the service is built and run here on the test thread.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadRecordingIntentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadRecordingIntentService.class, upload).handleIntent();
        GSharpDatabaseHelper store = new GSharpDatabaseHelper();
        // After the service returns, the rest of the work goes on in background jobs and
        // main-looper callbacks. Each round waits for the service's jobs, advances the looper half
        // a second and briefly yields to other threads. At most 50 rounds are tried, about 25
        // seconds of looper time, before the final assert reports the status reached.
        for (int i = 0; i < 50 && store.getStatus(recording.id) != endStatus; i++) {
            service.awaitJobs();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals(endStatus, store.getStatus(recording.id));
    }

    /** Sings the collab song on its audition screen; the preview screen's intent, with the camera's file written. */
    private Intent collabTake() throws Exception {
        // The collab audition plays a karaoke video from this directory, so a playable file is
        // placed there before the screen opens.
        String karaokeVideo = AppConfig.getKaraokeVideoDirectory() + "/s2.mp4";
        playable(karaokeVideo);
        AuditionActivity audition = open(AuditionActivity.class,
                songIntent("s2").putExtra("collab_video_path", service.url() + "/collabVideo/s2.mp4"));
        await(() -> audition.findViewById(R.id.stopnSubmitBtn).hasOnClickListeners());
        // The check comes after setup, so a file longer than a bare header means the screen has
        // the karaoke file it needs in place.
        assertTrue(new File(karaokeVideo).length() > 44);
        audition.findViewById(R.id.buttonStartAudition).performClick();
        // Eight seconds of looper time pass before stopping. Unlike the solo screen, this stop
        // press is expected to open the preview at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8000));
        audition.findViewById(R.id.stopnSubmitBtn).performClick();
        Intent previewIntent = started(audition);
        assertEquals(PreviewCollabActivity.class.getName(), previewIntent.getComponent().getClassName());
        Files.write(new File(previewIntent.getStringExtra("user_video_path")).toPath(), new byte[]{1, 2, 3, 4});
        return previewIntent;
    }

    @Test
    public void collabAuditionIsPreviewedSavedThroughTheUploadServiceAndSubmitted() throws Exception {
        Intent previewIntent = collabTake();
        Recording recording = (Recording) previewIntent.getSerializableExtra("recordingObj");
        assertTrue(recording.isCollab() && recording.isVideoEnabled());

        PreviewCollabActivity preview = open(PreviewCollabActivity.class, previewIntent);
        // The submit row is already visible before saving; the submit button inside it still
        // refuses to open the form until the save is done.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.submitButtonLinearLayout).getVisibility());
        preview.findViewById(R.id.submitRecordForAuditionButton).performClick();
        assertEquals(preview.getString(R.string.press_submit_button), ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.buttonPrepareVideo).performClick();
        // Preparing the video saves the collab through the upload service, which must leave the
        // row saved.
        runUploadService(recording, AppConfig.statusSaved);
        awaitToast(preview.getString(R.string.save_successfull));
        // After a save the store holds a URI for the uploaded file. It must point at a real file,
        // and it is the value the form receives below.
        String stored = new GSharpDatabaseHelper().getFirebaseUri(recording.id);
        assertTrue(Files.exists(new File(Uri.parse(stored).getPath()).toPath()));

        preview.findViewById(R.id.submitRecordForAuditionButton).performClick();
        Intent form = started(preview);
        assertEquals(FillFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(stored, form.getStringExtra("recordingObjFirebaseVideoPath"));
    }

    @Test
    public void aFailedSaveIsToldOnThePreviewAndSaveShowsEnabledAgain() throws Exception {
        Intent previewIntent = collabTake();
        Recording recording = (Recording) previewIntent.getSerializableExtra("recordingObj");
        PreviewCollabActivity preview = open(PreviewCollabActivity.class, previewIntent);
        // The video is gone by the time it is to be stored.
        Files.delete(preview.uploadFile.toPath());
        preview.findViewById(R.id.buttonPrepareVideo).performClick();
        runUploadService(recording, AppConfig.statusFailed);
        // The failure is reported in a dialog, not a toast, and the save button comes back shown
        // and enabled so the user can retry.
        TextView told = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals(preview.getString(R.string.save_unsuccessfull), told.getText().toString());
        assertTrue(preview.findViewById(R.id.buttonPrepareVideo).isShown());
        assertTrue(preview.findViewById(R.id.buttonPrepareVideo).isEnabled());
    }

    @Test
    public void aSaveWhoseStatusPollFindsNoNetworkEndsFailed() throws Exception {
        Intent previewIntent = collabTake();
        Recording recording = (Recording) previewIntent.getSerializableExtra("recordingObj");
        PreviewCollabActivity preview = open(PreviewCollabActivity.class, previewIntent);
        List<Runnable> requests = new ArrayList<>();
        // Background AsyncTasks are collected instead of run, so the test chooses when the mix
        // request is answered.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        preview.findViewById(R.id.buttonPrepareVideo).performClick();
        // The service is run directly instead of through runUploadService, because the status must
        // be checked right after the network is cut, not polled to its end.
        Robolectric.buildIntentService(UploadRecordingIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
        shadowOf(getMainLooper()).idle();
        // The mix request is answered, and the network is gone by the first status poll.
        requests.forEach(Runnable::run);
        setOnline(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(AppConfig.statusFailed, new GSharpDatabaseHelper().getStatus(recording.id));
        // A failed poll must both mark the row failed and re-enable the save button.
        assertTrue(preview.findViewById(R.id.buttonPrepareVideo).isEnabled());
    }

    @Test
    public void myRecordingsListsARecordingThatIsSavedSubmittedAndDeletedFromItsPlayer() throws Exception {
        ScoreCardActivityNew card = scoredCard(true);
        Recording recording = (Recording) card.getIntent().getSerializableExtra("recordingObj");
        GSharpDatabaseHelper store = new GSharpDatabaseHelper();
        // Left on the score card without saving.
        store.updateStatus(recording.id, AppConfig.statusUnsaved);
        // The player plays the mixed audio, so that path must be playable before the player opens.
        playable(recording.getMixedAudioPath());

        RecordingsActivity recordings = open(RecordingsActivity.class, new Intent());
        RecyclerView list = (RecyclerView) recordings.findViewById(R.id.recyclerViewRecordings);
        // RecyclerView only makes rows when measured and laid out. Without this the view holder
        // for position 0 would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Twinkle Little Star", ((TextView) row.findViewById(R.id.songName_card)).getText().toString());
        assertEquals("Not saved", ((TextView) row.findViewById(R.id.song_status_msg)).getText().toString());
        assertEquals(recording.getCreationDateString(), ((TextView) row.findViewById(R.id.song_recording_time)).getText().toString());
        row.performClick();
        // The row opens the player for a result. The list later uses that result to refresh itself
        // after the player discards the recording.
        Intent playIntent = shadowOf(recordings).getNextStartedActivityForResult().intent;

        MyRecordingPlayerActivity player = open(MyRecordingPlayerActivity.class, playIntent);
        assertEquals("Nursery Classics", ((TextView) player.findViewById(R.id.textViewAlbum)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.saveButtonLinearLayout).getVisibility());
        player.findViewById(R.id.submitRecordButton).performClick();
        // Saving from the player uses the same upload service as the collab preview and must end
        // saved.
        runUploadService(recording, AppConfig.statusSaved);
        assertTrue(new File(Uri.parse(store.getFirebaseUri(recording.id)).getPath()).exists());
        // Submitting for audition shows up only after the save, and it opens the form for a
        // result.
        assertEquals(View.VISIBLE, player.findViewById(R.id.submitRecordForAuditionButton).getVisibility());
        player.findViewById(R.id.submitRecordForAuditionButton).performClick();
        assertEquals(FillFormActivity.class.getName(), shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());

        player.findViewById(R.id.discardButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isFinishing());
        // The player's RESULT_OK is handed back to the list by hand. The list must then show its
        // empty-state text, since the only recording was deleted.
        shadowOf(recordings).receiveResult(playIntent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.textViewNoRecordings).getVisibility());
    }
}
