/*
 * Writes small 16-bit mono WAV files at 16 kHz, mixes a voice track with a karaoke track through
 * AudioMixer, and reads the exported samples back. mixAll builds the mixer, exports with one
 * effect and two volumes, checks the RIFF header and sample rate, then drops the 44-byte header.
 * The tests check volume scaling, output length, clipping, pitch and echo effects, and seeking
 * within a track.
 */
package com.valnovio.gsharpaudition.utils;

import com.valnovio.gsharpaudition.models.VoiceEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {
    private static final int RATE = 16000;

    private String wav(String name, short[] samples) {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
        AudioFileReader.writeWav(path, pcm, pcm.length, RATE, 1);
        return path;
    }

    /**
     * Masks only the low byte. The high byte keeps its sign through the shift, so the samples
     * decode as signed 16-bit values.
     */
    private static short[] samples(byte[] pcm) {
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return out;
    }

    /**
     * A sawtooth from 0 to 15900 in steps of 100 that repeats every 160 samples. For example,
     * sample 10 is 1000 and sample 170 is also 1000.
     */
    private static short[] ramp(int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            s[i] = (short) (i % 160 * 100);
        }
        return s;
    }

    private short[] mixAll(int effect, float value, float vocalVolume, float karaokeVolume, short[] voice, short[] music)
            throws IOException {
        AudioMixer mixer = new AudioMixer(wav("v.wav", voice), wav("k.wav", music), RATE, 2, 2, 160, AudioMixer.CHANNEL_STEREO);
        String out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mix.wav").getAbsolutePath();
        mixer.exportToFile(VoiceEffects.createEffect(effect), value, vocalVolume, karaokeVolume, out);
        byte[] file = Files.readAllBytes(new File(out).toPath());
        assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
        // Reads three bytes of the little-endian sample rate field at offset 24.
        assertEquals(RATE, (file[24] & 0xff) | (file[25] & 0xff) << 8 | (file[26] & 0xff) << 16);
        byte[] pcm = new byte[file.length - 44];
        System.arraycopy(file, 44, pcm, 0, pcm.length);
        return samples(pcm);
    }

    @Test
    public void exportMixesBothTracksWithTheirVolumes() throws IOException {
        short[] voice = new short[800];
        short[] music = new short[1000];
        java.util.Arrays.fill(voice, (short) 1000);
        java.util.Arrays.fill(music, (short) 400);
        // Voice 1000 at volume 0.5 plus music 400 at volume 2 gives 500 + 800. The output is as
        // long as the longer track, and after the voice ends at sample 800 only the music's 800
        // remains.
        short[] mix = mixAll(0, 0, 0.5f, 2f, voice, music);
        assertEquals(1000, mix.length);
        assertEquals(500 + 800, mix[0]);
        assertEquals(800, mix[900]);
    }

    @Test
    public void loudSumsAreClipped() throws IOException {
        short[] loud = new short[320];
        java.util.Arrays.fill(loud, (short) 30000);
        // 30000 + 30000 would overflow a short, so the sum must be held at Short.MAX_VALUE instead
        // of wrapping.
        assertEquals(Short.MAX_VALUE, mixAll(0, 0, 1, 1, loud, loud)[10]);
    }

    @Test
    public void pitchEffectsChangeTheVoiceButNotItsLength() throws IOException {
        short[] silence = new short[1600];
        short[] plain = mixAll(0, 0, 1, 1, ramp(1600), silence);
        short[] child = mixAll(1, 3, 1, 1, ramp(1600), silence);
        short[] heavy = mixAll(2, -3, 1, 1, ramp(1600), silence);
        assertEquals(plain.length, child.length);
        // Sample 10 of the ramp is 1000, so the effect with value 3 must give about 1300 and the
        // one with value -3 about 700, each within 100.
        assertEquals(plain[10] * 13 / 10, child[10], 100);
        assertEquals(plain[10] * 7 / 10, heavy[10], 100);
    }

    @Test
    public void echoAndHallRepeatTheVoiceLater() throws IOException {
        short[] click = new short[RATE];
        click[0] = 10000;
        short[] silence = new short[RATE];
        // With a single click of 10000 in one second of silence, echo must give half its size 4000
        // samples (a quarter second) later and nothing at 2000 samples.
        short[] echo = mixAll(3, 0, 1, 1, click, silence);
        assertEquals(5000, echo[RATE / 4]);
        assertEquals(0, echo[RATE / 8]);
        short[] hall = mixAll(4, 0, 1, 1, click, silence);
        // Hall repeats the click every 800 samples (50 ms), halving each time: 5000, then 2500.
        assertEquals(5000, hall[RATE / 20]);
        assertEquals(2500, hall[RATE / 10]);
    }

    @Test
    public void seekAndRewindMoveBothTracks() {
        AudioMixer mixer = new AudioMixer(wav("v.wav", ramp(480)), wav("k.wav", new short[480]), RATE, 2, 2, 160,
                AudioMixer.CHANNEL_STEREO);
        byte[] first = mixer.readNextChunk(0, 0, 1, 1);
        mixer.seekTo(640);
        // Because ramp repeats every 160 samples, the chunk read after the seek can equal the
        // first one although it comes from later in the file. The null that follows shows the seek
        // left only one chunk to read.
        assertArrayEquals(first, mixer.readNextChunk(0, 0, 1, 1));
        assertNull(mixer.readNextChunk(0, 0, 1, 1));
        mixer.rewind();
        assertArrayEquals(first, mixer.readNextChunk(0, 0, 1, 1));
        // A nonzero byte shows the compared chunks hold audio, so silence alone cannot make the
        // equality checks pass.
        assertNotEquals(0, first[2]);
    }
}
