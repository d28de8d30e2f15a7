/*
 * Reads the sample data of a WAV file in fixed-size byte chunks, with seeking measured from the
 * end of a 44-byte header. It also writes PCM data as a 16-bit WAV file. AudioMixer uses two
 * readers side by side and its export goes through writeWav.
 */
package com.valnovio.gsharpaudition.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the 16-bit PCM samples of one WAV file chunk by chunk, and writes WAV files.
 */
public class AudioFileReader {
    /**
     * A canonical WAV header is 44 bytes. Offsets given to seekTo are counted from here, so offset
     * 0 is the first sample.
     */
    private static final int HEADER_SIZE = 44;
    private RandomAccessFile file;
    private final int chunkSize;

    /**
     * @param bufferSize bytes handed back by each readNextChunk
     */
    public AudioFileReader(String path, int sampleRate, int encoding, int channelConfig, int bufferSize, int outputChannels) {
        this.chunkSize = bufferSize;
        try {
            file = new RandomAccessFile(path, "r");
            rewind();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * The next chunk of samples, shorter at the end of the file; null once nothing is left.
     */
    public synchronized byte[] readNextChunk() {
        try {
            byte[] chunk = new byte[chunkSize];
            // If the file could not be opened, the reader stays null and every read reports the
            // end.
            int read = file == null ? -1 : file.read(chunk);
            if (read <= 0) {
                return null;
            }
            // The last chunk is cut to the bytes actually read. With 4096-byte chunks and 1000
            // bytes left, 1000 bytes come back.
            if (read < chunkSize) {
                byte[] rest = new byte[read];
                System.arraycopy(chunk, 0, rest, 0, read);
                return rest;
            }
            return chunk;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Moves to a byte offset in the samples; an odd offset is rounded down to a whole sample.
     */
    public synchronized void seekTo(long bytePosition) {
        try {
            if (file != null) {
                // Clearing the low bit keeps positions on whole 16-bit samples: 7 becomes 6, which
                // is file offset 50. A position past the end stops at the file length, so the next
                // read returns null.
                file.seek(Math.min(HEADER_SIZE + (bytePosition & ~1L), file.length()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void rewind() {
        seekTo(0);
    }

    /**
     * Writes 16-bit PCM samples as a WAV file with a 44-byte header.
     */
    public static boolean writeWav(String path, byte[] pcm, int length, int sampleRate, int channels) {
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // Bytes per second for 16-bit samples, for example 44100 × 1 channel × 2 = 88200.
        int byteRate = sampleRate * channels * 2;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size is the file size minus 8: the 36 remaining header bytes plus the data, so
        // 1000 data bytes give 1036.
        putInt(header, 4, 36 + length);
        putAscii(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // These fields follow the WAV format: 1 marks PCM, then the channel count, 2 bytes per
        // sample per channel at offset 32, and 16 bits per sample at offset 34.
        header[20] = 1;
        header[22] = (byte) channels;
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        header[32] = (byte) (channels * 2);
        header[34] = 16;
        putAscii(header, 36, "data");
        putInt(header, 40, length);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(header);
            stream.write(pcm, 0, length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void putAscii(byte[] buffer, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            buffer[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Writes the value low byte first, which is the little-endian order WAV uses.
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
