/*
 * Checks AudioRecorder with fake voice from Robolectric's ShadowAudioRecord. The shadow's source
 * feeds a fixed byte pattern until 3200 bytes have gone out. The test starts recording, waits for
 * those bytes, then stops. It then requires every fed byte to reach the ByteArrayCallback, and
 * requires the saved file to be those bytes after a 44-byte WAV header that carries
 * AppConfig.sampleRate.
 */
package com.valnovio.gsharpaudition.utils;

import com.valnovio.gsharpaudition.callbacks.ByteArrayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void fedVoiceIsSavedAsWavWithItsRate() throws Exception {
        final AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Once 3200 bytes are fed, every read returns 0, so the wait loop below can end
                // and the file size is known.
                if (fed.get() >= 3200) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // Alternating 0x10 and 0x02 bytes make the first little-endian 16-bit sample
                    // 0x0210, which the last assertion reads at bytes 44 and 45.
                    data[offset + i] = (byte) (i % 2 == 0 ? 0x10 : 0x02);
                }
                fed.addAndGet(size);
                return size;
            }
        });
        final AtomicInteger handed = new AtomicInteger();
        AudioRecorder recorder = new AudioRecorder(new ByteArrayCallback() {
            @Override
            public void onBytes(byte[] response) {
                handed.addAndGet(response.length);
            }
        });
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.wav").getAbsolutePath();
        // Nothing has been recorded yet, so saving must report failure.
        assertFalse(recorder.saveRecording(path));

        recorder.setRecording(true);
        // setRecording(true) returns while reading goes on elsewhere, so the test polls for up to
        // five seconds until the source has fed 3200 bytes.
        long end = System.currentTimeMillis() + 5000;
        while (fed.get() < 3200 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        recorder.setRecording(false);

        assertTrue(recorder.saveRecording(path));
        byte[] file = Files.readAllBytes(new File(path).toPath());
        assertEquals(fed.get(), handed.get());
        assertEquals(44 + fed.get(), file.length);
        // Bytes 24 and 25 hold the low two bytes of the header's sample rate, little-endian, so
        // only those are compared.
        assertEquals(AppConfig.sampleRate, (file[24] & 0xff) | (file[25] & 0xff) << 8);
        assertEquals(0x0210, (file[44] & 0xff) | (file[45] & 0xff) << 8);
    }
}
