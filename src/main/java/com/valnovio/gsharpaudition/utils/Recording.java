/*
 * A value object for one audition take. It is passed between screens as a Serializable and rebuilt
 * from storage through the id-only constructor plus the setters. The two-argument constructor
 * makes a new take with a random UUID id, a creation timestamp, and four file paths. Those paths
 * are all derived from the id inside the recordings folder under the app's files directory, which
 * the constructor creates. isVideoAvailable combines the video flag with a check that the video
 * file exists.
 */
package com.valnovio.gsharpaudition.utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One audition recording: its ids, status, mode, score, flags, creation date and the paths of its
 * files under the app's files folder. It travels between screens as a Serializable extra and is
 * stored by GSharpDatabaseHelper.
 */
public class Recording implements Serializable {
    public String id;
    /**
     * New takes start with AppConfig.statusNew.
     */
    public int status = AppConfig.statusNew;
    public String songId;
    /**
     * Stays -1 until setScore is called.
     */
    public int score = -1;
    public String vocalId;
    public String duration;
    public String mode;
    public String sharingMode;
    public boolean videoEnabled;
    public boolean isCollab;
    public String vocalPath;
    public String videoPath;
    public String mixedPath;
    public String mixedAudioPath;
    public String firebaseUri;
    /**
     * Private, unlike the other fields, and reached only through the creation date accessors.
     */
    private String creationDate;

    /**
     * A recording read back from the database; its fields come from the setters.
     */
    public Recording(String id) {
        this.id = id;
    }

    /**
     * A new recording with a fresh id, the current time and its file paths.
     */
    public Recording(boolean videoEnabled, boolean isCollab) {
        // Chains to the id constructor with a random UUID, so each new take gets its own id and
        // therefore its own file names.
        this(UUID.randomUUID().toString());
        this.videoEnabled = videoEnabled;
        this.isCollab = isCollab;
        // A fixed pattern with Locale.US keeps the string the same whatever the device language:
        // four-digit year, month, day, then 24-hour time.
        this.creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Needs GSharpApplication.onCreate to have run, since getContext reads its static
        // instance.
        File dir = new File(GSharpApplication.getContext().getFilesDir(), AppConfig.appFolder + "/" + AppConfig.recordingsFolder);
        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // already exists is fine.
        dir.mkdirs();
        // Each path is this absolute base plus a suffix. With an id X, the vocal file is
        // X_vocal.wav in that folder.
        String base = new File(dir, id).getAbsolutePath();
        vocalPath = base + "_vocal.wav";
        videoPath = base + "_video.mp4";
        mixedAudioPath = base + "_mixed_audio.wav";
        mixedPath = base + "_mixed.wav";
    }

    public boolean isVideoAvailable() {
        // Needs the flag, a path and the file on disk, so a take with video enabled but no written
        // file reports false.
        return videoEnabled && videoPath != null && new File(videoPath).exists();
    }

    public String getCreationDateString() { return creationDate; }
    public void setCretionDateString(String creationDate) { this.creationDate = creationDate; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public void setVocalId(String vocalId) { this.vocalId = vocalId; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setMode(String mode) { this.mode = mode; }
    public String getSharingMode() { return sharingMode; }
    public void setSharingMode(String sharingMode) { this.sharingMode = sharingMode; }
    public boolean isVideoEnabled() { return videoEnabled; }
    public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }
    public boolean isCollab() { return isCollab; }
    public void setCollab(boolean collab) { this.isCollab = collab; }
    public String getVocalPath() { return vocalPath; }
    public void setVocalPath(String vocalPath) { this.vocalPath = vocalPath; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getMixedPath() { return mixedPath; }
    public void setMixedPath(String mixedPath) { this.mixedPath = mixedPath; }
    public String getMixedAudioPath() { return mixedAudioPath; }
    public void setMixedAudioPath(String mixedAudioPath) { this.mixedAudioPath = mixedAudioPath; }
    public String getFirebaseUri() { return firebaseUri; }
    public void setFirebaseUri(String firebaseUri) { this.firebaseUri = firebaseUri; }
}
