/*
 * Serializable pair that keeps a Recording and a SongItem together. Both are set in the
 * constructor and can be replaced through the setters or the public fields.
 */
package com.valnovio.gsharpaudition.models;

import com.valnovio.gsharpaudition.utils.Recording;

import java.io.Serializable;

public class RecordingSongPair implements Serializable {
    public RecordingSongPair(Recording recordingItem, SongItem songItem) {
        this.recordingItem = recordingItem;
        this.songItem = songItem;
    }

    /**
     * Serializing the pair also serializes this Recording, so its class must be serializable too.
     */
    public Recording recordingItem;
    public SongItem songItem;

    public Recording getRecordingItem() {
        return recordingItem;
    }

    public void setRecordingItem(Recording recordingItem) {
        this.recordingItem = recordingItem;
    }

    public SongItem getSongItem() {
        return songItem;
    }

    public void setSongItem(SongItem songItem) {
        this.songItem = songItem;
    }
}
