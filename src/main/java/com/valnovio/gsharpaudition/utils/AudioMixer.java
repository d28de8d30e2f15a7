/*
 * Mixes a vocal track and a karaoke track chunk by chunk into one 16-bit mono stream. Both tracks
 * are read through AudioFileReader at the same offset. Each call to readNextChunk applies the
 * chosen voice effect to the vocal, scales both tracks by their volumes, adds them and clips the
 * sum. The echo and hall effects read from one-second ring buffers that carry over between calls.
 * seekTo clears those buffers, so a jump never replays old sound. exportToFile rewinds and runs
 * the same path to the end, then writes the whole mix to a WAV file.
 */
package com.valnovio.gsharpaudition.utils;

import com.valnovio.gsharpaudition.models.VoiceEffect;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Mixes a vocal WAV and a karaoke WAV (16-bit mono PCM) chunk by chunk into one mono stream, with a
 * volume for each and a voice effect on the vocal: none, child voice (pitch raised by value / 10),
 * heavy voice (pitch lowered by value / 10), echo or hall (reverberation).
 */
public class AudioMixer {
    /**
     * Both inputs go into the output.
     */
    public static final int CHANNEL_STEREO = 2;

    private static final int EFFECT_CHILD_VOICE = 1;
    private static final int EFFECT_HEAVY_VOICE = 2;
    private static final int EFFECT_ECHO = 3;
    private static final int EFFECT_HALL = 4;

    private final AudioFileReader vocal;
    private final AudioFileReader karaoke;
    private final int sampleRate;
    /**
     * The processed vocal samples of the last second, for the hall and echo delays.
     */
    private final short[] history;
    /**
     * Holds the vocal samples before echo or hall is applied. Echo repeats from this buffer, while
     * hall feeds back its own output from history.
     */
    private final short[] dryHistory;
    private int historyPosition = 0;

    /**
     * @param samplesPerChunk samples in one chunk of each input
     */
    public AudioMixer(String vocalPath, String karaokePath, int sampleRate, int encoding, int channelConfig,
                      int samplesPerChunk, int outputChannels) {
        this.sampleRate = sampleRate;
        // Each chunk is samplesPerChunk 16-bit samples, so twice as many bytes.
        vocal = new AudioFileReader(vocalPath, sampleRate, encoding, channelConfig, samplesPerChunk * 2, outputChannels);
        karaoke = new AudioFileReader(karaokePath, sampleRate, encoding, channelConfig, samplesPerChunk * 2, outputChannels);
        // One second of samples, which is the longest delay the ring buffers can hold.
        history = new short[sampleRate];
        dryHistory = new short[sampleRate];
    }

    /**
     * Bytes in one chunk of each input, and in one mixed chunk.
     */
    public int getInputSampleSize() {
        return vocal.getChunkSize();
    }

    /**
     * The next mixed chunk; null once both inputs are at their end.
     */
    public synchronized byte[] readNextChunk(int effectId, float effectValue, float vocalVolume, float karaokeVolume) {
        byte[] vocalBytes = vocal.readNextChunk();
        byte[] karaokeBytes = karaoke.readNextChunk();
        if (vocalBytes == null && karaokeBytes == null) {
            return null;
        }
        // The longer input sets the chunk length, and toSamples fills the shorter or missing one
        // with silence. Mixing therefore goes on until both tracks have ended.
        int length = Math.max(vocalBytes == null ? 0 : vocalBytes.length, karaokeBytes == null ? 0 : karaokeBytes.length);
        short[] voice = applyEffect(toSamples(vocalBytes, length / 2), effectId, effectValue);
        short[] music = toSamples(karaokeBytes, length / 2);
        byte[] out = new byte[length];
        for (int i = 0; i < voice.length; i++) {
            // Each track is scaled by its volume before adding. A voice of 10000 at 0.8 plus music
            // of 20000 at 1.0 gives 28000.
            int mixed = Math.round(voice[i] * vocalVolume + music[i] * karaokeVolume);
            // Sums outside the 16-bit range are clipped rather than wrapped: 40000 becomes 32767.
            mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
            out[2 * i] = (byte) mixed;
            out[2 * i + 1] = (byte) (mixed >> 8);
        }
        return out;
    }

    private short[] applyEffect(short[] in, int effectId, float effectValue) {
        short[] out = new short[in.length];
        if (effectId == EFFECT_CHILD_VOICE || effectId == EFFECT_HEAVY_VOICE) {
            // Reads the chunk faster or slower, wrapping within it, so the pitch moves while the
            // length stays.
            float rate = 1 + effectValue / 10f;
            // With a rate of 1.5 on a 4-sample chunk, the indices read are 0, 1, 3 and 0, since 4
            // wraps to 0.
            for (int i = 0; i < in.length; i++) {
                out[i] = in[((int) (i * rate)) % in.length];
            }
        } else {
            System.arraycopy(in, 0, out, 0, in.length);
        }
        for (int i = 0; i < out.length; i++) {
            short dry = out[i];
            // The hall taps sit sampleRate/20 and 3·sampleRate/40 samples back, 2205 and 3307 at
            // 44100 Hz. The echo tap sits sampleRate/4 back, 11025 samples.
            if (effectId == EFFECT_HALL) {
                // Feedback comb filters: each repeat of the processed voice fades by half.
                int wet = dry + history[delayed(sampleRate / 20)] / 2 + history[delayed(sampleRate * 3 / 40)] / 4;
                out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, wet));
            } else if (effectId == EFFECT_ECHO) {
                // One repeat of the dry voice a quarter second later, at half its level.
                out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, dry + dryHistory[delayed(sampleRate / 4)] / 2));
            }
            // Both buffers are written at the same position after each sample, so the delays count
            // from the current sample.
            dryHistory[historyPosition] = dry;
            history[historyPosition] = out[i];
            historyPosition = (historyPosition + 1) % history.length;
        }
        return out;
    }

    private int delayed(int samples) {
        // Adding the buffer length keeps the index non-negative. At position 100 with a delay of
        // 2205 in a 44100 buffer, the result is 41995.
        return (historyPosition - samples + history.length) % history.length;
    }

    private static short[] toSamples(byte[] bytes, int count) {
        short[] samples = new short[count];
        for (int i = 0; bytes != null && i < count && 2 * i + 1 < bytes.length; i++) {
            // The low byte is masked so it does not carry a sign, and the high byte carries the
            // sign. Bytes 0x34 then 0x12 give 0x1234.
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }

    public synchronized void seekTo(long bytePosition) {
        vocal.seekTo(bytePosition);
        karaoke.seekTo(bytePosition);
        // Clearing both delay buffers keeps echo and reverb from before the jump out of the sound
        // after it.
        Arrays.fill(history, (short) 0);
        Arrays.fill(dryHistory, (short) 0);
    }

    public void rewind() {
        seekTo(0);
    }

    /**
     * Mixes both inputs from the start to their end into a playable WAV file.
     */
    public boolean exportToFile(VoiceEffect effect, float effectValue, float vocalVolume, float karaokeVolume, String path) {
        // Starts from the beginning whatever the playback position was. Afterwards both readers
        // are at their end, so playback needs a seek before it can continue.
        rewind();
        ByteArrayOutputStream mix = new ByteArrayOutputStream();
        byte[] chunk;
        while ((chunk = readNextChunk(effect.getEffectId(), effectValue, vocalVolume, karaokeVolume)) != null) {
            mix.write(chunk, 0, chunk.length);
        }
        // The mix is written as one channel at the input sample rate, since readNextChunk always
        // produces mono.
        return AudioFileReader.writeWav(path, mix.toByteArray(), mix.size(), sampleRate, 1);
    }
}
