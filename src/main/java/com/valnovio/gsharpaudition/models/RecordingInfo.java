package com.valnovio.gsharpaudition.models;

import com.valnovio.gsharpaudition.utils.AppConfig.StartMode;

import java.io.Serializable;

/**
 * Must stay Serializable along with every field type, or writing it out fails.
 */
public class RecordingInfo implements Serializable {
    private String vocalId;
    private String filePath;
    private String id;
    private String sessionUri;
    private StartMode type;
    /**
     * Stays 0 until setMediaType is called.
     */
    private int mediaType;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public StartMode getType() {
        return type;
    }

    public void setType(StartMode type) {
        this.type = type;
    }

    /**
     * The accessor pair is spelled "Sesson" while the field is sessionUri; callers must use that
     * spelling.
     */
    public String getSessonUri() {
        return sessionUri;
    }

    public void setSessonUri(String sessonUri) {
        this.sessionUri = sessonUri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVocalId() {
        return vocalId;
    }

    public void setVocalId(String vocalId) {
        this.vocalId = vocalId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
