/*
 * Serializable holder for one recording's ids, file path, session URI, start mode and media type,
 * so the whole object can be passed where Java serialization is used. Every field starts as null
 * or zero until its setter runs.
 */
package com.valnovio.gsharpaudition.models;

import com.valnovio.gsharpaudition.utils.AppConfig.StartMode;

import java.io.Serializable;

public class RecordingInfo implements Serializable {
    private String vocalId;
    private String filePath;
    private String id;
    private String sessionUri;
    /**
     * Java serialization of this object fails unless StartMode is itself serializable or this
     * field is null.
     */
    private StartMode type;
    /**
     * Plain int with no range check; it stays 0 until setMediaType is called.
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

    public String getSessionUri() {
        return sessionUri;
    }

    public void setSessionUri(String sessionUri) {
        this.sessionUri = sessionUri;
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
