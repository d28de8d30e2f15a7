/*
 * Captures microphone PCM on a background thread and collects it in one in-memory take.
 * setRecording(true) opens a fresh AudioRecord and starts a reader loop. That loop copies each
 * read into the take and hands the same bytes to the callback. setRecording(false) clears the
 * volatile flag and joins the thread, which then stops and releases its recorder. The take is
 * never cleared, so later sessions append to it, and saveRecording reads it under the same lock
 * the reader writes with.
 */
package com.valnovio.gsharpaudition.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.valnovio.gsharpaudition.callbacks.ByteArrayCallback;

import java.io.ByteArrayOutputStream;

/**
 * Records the microphone through AudioRecord at AppConfig.sampleRate, 16-bit mono, while
 * recording is on. Pausing and going on again adds to the same take. Each chunk read goes to the
 * callback; saveRecording writes the take as a WAV file.
 */
public class AudioRecorder {
    /**
     * Minimum buffer size in bytes for the rate and format. It is also the size of each read, so
     * one callback chunk is at most this long.
     */
    public int bufferSize;
    private final ByteArrayCallback callback;
    /**
     * Guarded by its own monitor, since the reader thread writes to it while saveRecording may
     * read it from another thread.
     */
    private final ByteArrayOutputStream take = new ByteArrayOutputStream();
    /**
     * volatile so the reader loop sees the cleared flag without holding the object's lock.
     */
    private volatile boolean recording = false;
    private Thread recordingThread;

    public AudioRecorder(ByteArrayCallback callback) {
        this.callback = callback;
        bufferSize = AudioRecord.getMinBufferSize(AppConfig.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public synchronized void setRecording(boolean on) {
        // A repeated true or a repeated false does nothing, so a second start cannot spawn a
        // second reader.
        if (on && !recording) {
            recording = true;
            final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AppConfig.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            // Only the bytes actually read are copied, so the callback owns an
                            // array that the next read will not overwrite. A zero or negative read
                            // result is skipped.
                            byte[] chunk = new byte[read];
                            System.arraycopy(buffer, 0, chunk, 0, read);
                            synchronized (take) {
                                take.write(chunk, 0, read);
                            }
                            callback.onBytes(chunk);
                        }
                    }
                    // Stop and release run on the reader thread after its loop ends, so the
                    // recorder is only ever used by that thread once started.
                    audioRecord.stop();
                    audioRecord.release();
                }
            });
            recordingThread.start();
        } else if (!on && recording) {
            recording = false;
            try {
                // Once the join returns, no more chunks can reach the take or the callback.
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Writes what was recorded as a WAV file; false when nothing was recorded or writing failed.
     */
    public boolean saveRecording(String path) {
        synchronized (take) {
            return take.size() > 0 && AudioFileReader.writeWav(path, take.toByteArray(), take.size(), AppConfig.sampleRate, 1);
        }
    }
}
