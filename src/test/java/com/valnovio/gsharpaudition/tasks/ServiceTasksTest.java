/*
 * Runs each network task against the test service held by the base class and checks the JSON it
 * answers. The tests cover accounts and passwords, songs and lyrics, vocal upload with scoring and
 * mixing, leaderboards, and form and video jobs. Tasks with a JSON callback all report into one
 * shared list through `collect`. `run` starts a task and waits for its reply, so the position of
 * each reply follows the order of the calls. Tasks that report through other callback types fill
 * one-element arrays and are waited on separately.
 */
package com.valnovio.gsharpaudition.tasks;

import android.app.Activity;
import android.content.Intent;

import com.valnovio.gsharpaudition.ServiceTestBase;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;
import com.valnovio.gsharpaudition.utils.Recording;
import com.valnovio.gsharpaudition.utils.SongList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest extends ServiceTestBase {
    private Activity activity;
    /**
     * Every JSON reply lands here in arrival order; formAndVideoJobs reads replies by their fixed
     * positions.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final JsonCallback collect = new JsonCallback() {
        @Override
        public void onJson(JSONObject obj) {
            replies.add(obj);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Notes the list size, fails at once if the task does not start, then waits for a new entry
     * and returns the first reply past the old size. A second reply from the same task is not
     * returned here.
     */
    private JSONObject run(NetworkTask<?, ?> task) {
        int before = replies.size();
        assertTrue(task.runIfOnline());
        await(() -> replies.size() > before);
        return replies.get(before);
    }

    /**
     * Signs up a user named Asha through the base class and returns the reg id that later tasks
     * send.
     */
    private String register(String email) throws Exception {
        return signedIn("Asha", email);
    }

    @Test
    public void accountsLoginResetAndChangePassword() throws Exception {
        String regId = register("asha@example.com");
        // A wrong password is answered with status 0 rather than an error.
        assertEquals(0, run(new ConnectTask(activity, "asha@example.com", "wrong", collect)).getInt("status"));

        // Looking an account up by email returns its reg id, and an unknown email gets status 0.
        JSONObject reset = run(new LoginTask2(activity, "asha@example.com", collect));
        assertEquals(regId, reset.getJSONObject("data").getString("reg_id"));
        assertEquals(0, run(new LoginTask2(activity, "nobody@example.com", collect)).getInt("status"));
        // The order matters: "000000" is refused, the "reset" social login makes the service issue
        // a code, and only that code lets pw2 become the password.
        assertEquals(0, run(new EmailLoginTask(activity, regId, "pw2", "000000", collect)).getInt("status"));
        run(new SocialLoginTask(activity, regId, "asha@example.com", "reset", collect));
        assertEquals(1, run(new EmailLoginTask(activity, regId, "pw2", service.verificationCode("asha@example.com"), collect)).getInt("status"));

        JSONObject login = run(new ConnectTask(activity, "asha@example.com", "pw2", collect));
        assertEquals(1, login.getInt("status"));
        assertEquals("Asha", login.getJSONObject("data").getString("name"));
        // After the reset the new password works and pw1 is refused.
        assertEquals(0, run(new ConnectTask(activity, "asha@example.com", "pw1", collect)).getInt("status"));

        // Changing the password needs the current one. The "=" in the new password must reach the
        // service intact, since "pw=3" then logs in and its prefix "pw" does not.
        assertEquals(0, run(new LoginTask(activity, regId, "wrong", "pw3", collect)).getInt("status"));
        assertEquals(1, run(new LoginTask(activity, regId, "pw2", "pw=3", collect)).getInt("status"));
        assertEquals(1, run(new ConnectTask(activity, "asha@example.com", "pw=3", collect)).getInt("status"));
        assertEquals(0, run(new ConnectTask(activity, "asha@example.com", "pw", collect)).getInt("status"));
    }

    @Test
    public void songsAndLyrics() throws Exception {
        JSONObject featured = run(new ProfileTask(activity, "GIS1", collect));
        assertEquals(2, featured.getJSONArray("featured").length());
        assertEquals("english", featured.getJSONArray("featured").getJSONObject(0).getString("language"));

        // The genre search for "sufi" must list s4 first. A title with no match returns an empty
        // results array instead of a failure status.
        JSONObject genre = run(new FeedbackTask(activity, "GIS1", "sufi", 0, collect));
        assertEquals("s4", genre.getJSONArray("results").getJSONObject(0).getString("song_id"));
        JSONObject title = run(new FeedbackIdTask(activity, "GIS1", "party all", 0, collect));
        assertEquals(1, title.getJSONArray("results").length());
        assertEquals(0, run(new FeedbackIdTask(activity, "GIS1", "no such song", 0, collect)).getJSONArray("results").length());

        // One-element arrays let the lambdas hand their result out, because a lambda can only
        // capture effectively final locals.
        final SongList[] list = new SongList[1];
        new SongListTask(activity, "0", "20", song -> list[0] = song).runIfOnline();
        await(() -> list[0] != null);
        assertEquals(4, list[0].getallSongs().size());
        // The second song's reserved field must end with its collab video path.
        assertTrue(list[0].getallSongs().get(1).reserved.endsWith("/collabVideo/s2.mp4"));

        final String[] path = new String[1];
        // The lyrics task delivers a file path, which LyricsFromFile then parses. The first line
        // must hold five note start indices.
        new LyricsTask(activity, "s1", response -> path[0] = response).runIfOnline();
        await(() -> path[0] != null);
        LyricsData lyrics = new LyricsFromFile().LyricsObj(path[0]);
        assertEquals("Twinkle twinkle little star", lyrics.getAllLyrics().get(0).getLineText());
        assertEquals(5, lyrics.getAllLyrics().get(0).getNotesForLine().getNotesStartIndexList().size());
    }

    /**
     * Fetches the guide WAV for s1 again on every call and reads it into a fresh array. When not
     * in tune, everything after the 44-byte header is zeroed, which keeps the length but leaves
     * only silence.
     */
    private byte[] voice(boolean inTune) throws Exception {
        run(new AudioSetupTask(activity, "s1", AppConfig.vocalType, collect));
        File guide = new File(AppConfig.wavRecordingPath("s1", AppConfig.vocalType));
        byte[] wav = Files.readAllBytes(guide.toPath());
        if (!inTune) {
            java.util.Arrays.fill(wav, 44, wav.length, (byte) 0);
        }
        return wav;
    }

    /** A plain tone on each of s1's notes, moved by the given semitones, in the guide's length. */
    private byte[] sungTones(int semitonesOff) throws Exception {
        // Starts from the silent guide, so any gaps between notes, such as 2600 to 2800 ms, stay
        // silent.
        byte[] wav = voice(false);
        // Each row holds semitones above 220 Hz, start ms and end ms. With no offset the first row
        // is 220 * 2^(3/12), about 261.6 Hz, from 0 to 600 ms.
        int[][] notes = {{3, 0, 600}, {10, 600, 1200}, {0, 1200, 1800}, {10, 1800, 2600},
                {8, 2800, 3400}, {7, 3400, 4000}, {5, 4000, 4600}, {3, 4600, 5400}};
        // Integer division drops any fraction of a sample per millisecond, so at rates not
        // divisible by 1000 the notes end slightly early. The guide must be at least 5400 ms long,
        // or the writes run past the array.
        int perMs = AppConfig.sampleRate / 1000;
        for (int[] note : notes) {
            double f = 220 * Math.pow(2, (note[0] + semitonesOff) / 12.0);
            for (int i = note[1] * perMs; i < note[2] * perMs; i++) {
                // An amplitude of 8000 stays well inside the 16-bit range. Each sample is written
                // little-endian into mono data right after the header.
                short v = (short) (8000 * Math.sin(2 * Math.PI * f * i / AppConfig.sampleRate));
                wav[44 + 2 * i] = (byte) v;
                wav[45 + 2 * i] = (byte) (v >> 8);
            }
        }
        return wav;
    }

    private JSONObject upload(byte[] wav) throws Exception {
        // The recording supplies the vocal path that the task uploads. setRecordingItem must be
        // called before the task runs.
        Recording recording = new Recording(false, false);
        try (FileOutputStream out = new FileOutputStream(recording.vocalPath)) {
            out.write(wav);
        }
        VocalUploadTask task = new VocalUploadTask(activity, "s1", "GIS9", "05", "amateur", collect);
        task.setRecordingItem(recording);
        return run(task);
    }

    @Test
    public void karaokeVocalScoreAndMix() throws Exception {
        byte[] sung = voice(true);
        // Bytes 24 and 25 are the low half of the header's sample rate field, and it must equal
        // AppConfig.sampleRate.
        assertEquals(AppConfig.sampleRate, (sung[24] & 0xff) | (sung[25] & 0xff) << 8);
        JSONObject good = upload(sung);
        JSONObject silent = upload(voice(false));
        assertEquals(100, good.getInt("score"));
        assertEquals(0, silent.getInt("score"));
        // Clean tones on the right notes must score at least 90, while the same tones three
        // semitones sharp must score 10 or less.
        assertTrue(upload(sungTones(0)).getInt("score") >= 90);
        assertTrue(upload(sungTones(3)).getInt("score") <= 10);

        Intent intent = new Intent().putExtra("song_id", "s1").putExtra("reg_id", "GIS9")
                .putExtra("vocal_id", good.getString("vocal_id"));
        // The download is sent the song, the user and the vocal id of the good take. It must leave
        // a mixed WAV named after all three, and a nonzero byte deep into that file shows it holds
        // sound.
        run(new VocalDownloadTask(activity, intent, collect));
        File mix = new File(activity.getFilesDir(), AppConfig.appFolder + "/" + AppConfig.recordingsFolder
                + "/GIS9_s1_" + good.getString("vocal_id") + ".wav");
        assertNotEquals(0, Files.readAllBytes(mix.toPath())[5000]);

        // With no answer from the service, the score card still hears of the failed upload.
        service.stop();
        // A reply still arrives, or run would wait forever, but without a score.
        assertFalse(upload(sung).has("score"));
    }

    @Test
    public void leaderboardsRankTheStoredScores() throws Exception {
        String regId = register("asha@example.com");
        byte[] sung = voice(true);
        VocalUploadTask task = new VocalUploadTask(activity, "s1", regId, "05", "amateur", collect);
        Recording recording = new Recording(false, false);
        Files.write(new File(recording.vocalPath).toPath(), sung);
        task.setRecordingItem(recording);
        run(task);
        // A second, silent upload goes in under GIS9, so the leaderboard holds more than one
        // entry.
        upload(voice(false));

        JSONObject users = run(new ResultTask(activity, regId, "user", collect));
        assertEquals("Asha", users.getJSONArray("leaders").getJSONObject(0).getString("singer_name"));
        // Scores and ranks in the user position come back as strings.
        assertEquals("100", users.getJSONObject("user_position").getString("max_score"));
        assertEquals("1", users.getJSONObject("user_position").getString("rank"));
        JSONObject songs = run(new ResultTask(activity, regId, "song", collect));
        assertEquals(2, songs.getJSONArray("leaders").length());
        assertEquals("Twinkle Little Star", songs.getJSONArray("leaders").getJSONObject(0).getString("song_title"));
    }

    @Test
    public void formAndVideoJobs() throws Exception {
        assertEquals(1, run(new UploadTask(activity, "GIS1", "J1", "Asha", "female", "a@example.com", "2000-01-01",
                "9876543210", "KA", "Bengaluru", collect)).getInt("ack"));
        // Blank name, birth date and contact fields get ack 0, and the count of one submission
        // shows the rejected form was not stored.
        assertEquals(0, run(new UploadTask(activity, "GIS1", "J1", "", "female", "a@example.com", "", "", "", "", collect)).getInt("ack"));
        assertEquals(1, service.formSubmissions.size());

        // ScoreTask and VideoStatusTask are started without run, so the test waits for exact reply
        // counts. The two form acks are already in the list, which makes the video reply the
        // third.
        ScoreTask score = new ScoreTask("GIS1", "/data/video.mp4", "V1", false, null, "amateur", collect);
        assertTrue(score.submitIfConnected(activity));
        await(() -> replies.size() == 3);
        String videoId = replies.get(2).getString("video_id");
        // Waits for the service's background jobs, so the status queries find them finished.
        service.awaitJobs();
        new VideoStatusTask("GIS1", "V1", false, collect).startIfOnline(activity);
        await(() -> replies.size() == 4);
        assertTrue(replies.get(3).getBoolean("done"));
        // The mixed path is the uploaded video's path with "_mixed" before the extension.
        assertEquals("/data/video_mixed.mp4", replies.get(3).getString("mixed_video_path"));
        new VideoStatusTask("GIS1", videoId, true, collect).startIfOnline(activity);
        await(() -> replies.size() == 5);
        assertTrue(replies.get(4).getBoolean("done"));
        // An unknown job id is answered with status 0.
        new VideoStatusTask("GIS1", "J404", true, collect).startIfOnline(activity);
        await(() -> replies.size() == 6);
        assertEquals(0, replies.get(5).getInt("status"));
    }
}
