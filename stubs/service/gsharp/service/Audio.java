// Part of the G Sharp web service stand-in (stubs/service): makes the guide and karaoke WAVs from
// a song's notes, scores an uploaded voice against those notes, and mixes voice and karaoke.
package gsharp.service;

import java.io.ByteArrayOutputStream;
import java.util.List;

final class Audio {
    private static final String[] NAMES = {"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"};

    private Audio() {
    }

    /** The frequency of a note name in the octave from A3 (220 Hz) up. */
    static double frequency(String note) {
        int index = java.util.Arrays.asList(NAMES).indexOf(note);
        return 220 * Math.pow(2, Math.max(index, 0) / 12.0);
    }

    /**
     * 16-bit mono samples of the song: the melody as a sine tone when guide is true, and always
     * the accompaniment, a softer tone an octave below each note.
     */
    static short[] render(List<Catalogue.Note> notes, int rate, boolean guide) {
        long end = notes.isEmpty() ? 0 : notes.get(notes.size() - 1).end + 500;
        short[] out = new short[(int) (end * rate / 1000)];
        for (Catalogue.Note note : notes) {
            double f = frequency(note.name);
            for (int i = (int) (note.start * rate / 1000); i < note.end * rate / 1000 && i < out.length; i++) {
                double t = (double) i / rate;
                double v = 3000 * Math.sin(2 * Math.PI * f / 2 * t);
                if (guide) {
                    v += 8000 * Math.sin(2 * Math.PI * f * t);
                }
                out[i] = (short) v;
            }
        }
        return out;
    }

    /**
     * Per cent of the notes that the voice sings in tune: a note counts when the voice is loud
     * enough over its time and its pitch, folded into one octave, is within half a semitone.
     */
    static int score(short[] voice, int rate, List<Catalogue.Note> notes) {
        if (notes.isEmpty()) {
            return 0;
        }
        int matched = 0;
        for (Catalogue.Note note : notes) {
            int from = (int) (note.start * rate / 1000) + rate / 50;
            int to = Math.min((int) (note.end * rate / 1000) - rate / 50, voice.length);
            if (to - from < rate / 20) {
                continue;
            }
            double energy = 0;
            for (int i = from; i < to; i++) {
                energy += (double) voice[i] * voice[i];
            }
            if (Math.sqrt(energy / (to - from)) < 300) {
                continue;
            }
            double sung = pitch(voice, from, to, rate);
            double semitones = 12 * Math.log(sung / frequency(note.name)) / Math.log(2);
            double off = Math.abs(semitones - 12 * Math.round(semitones / 12));
            if (off <= 0.5) {
                matched++;
            }
        }
        return Math.round(100f * matched / notes.size());
    }

    /**
     * The period between 80 and 1000 Hz, by autocorrelation: the first peak within 5% of the
     * strongest over the whole range, so that a multiple of the period is not taken for it.
     */
    private static double pitch(short[] s, int from, int to, int rate) {
        int first = rate / 1000;
        int last = Math.min(rate / 80, to - from - 1);
        double[] sums = new double[last + 1];
        double strongest = 0;
        for (int lag = first; lag <= last; lag++) {
            double sum = 0;
            for (int i = from; i + lag < to; i++) {
                sum += (double) s[i] * s[i + lag];
            }
            sums[lag] = sum / (to - from - lag);
            strongest = Math.max(strongest, sums[lag]);
        }
        int best = first;
        while (best < last && sums[best] < strongest * 0.95) {
            best++;
        }
        while (best < last && sums[best + 1] > sums[best]) {
            best++;
        }
        return (double) rate / best;
    }

    static short[] mix(short[] a, short[] b) {
        short[] out = new short[Math.max(a.length, b.length)];
        for (int i = 0; i < out.length; i++) {
            int v = (i < a.length ? a[i] : 0) + (i < b.length ? b[i] : 0);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return out;
    }

    static byte[] wav(short[] samples, int rate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = samples.length * 2;
        out.write("RIFF".getBytes(), 0, 4);
        writeInt(out, 36 + length);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        out.write("data".getBytes(), 0, 4);
        writeInt(out, length);
        for (short s : samples) {
            writeShort(out, s);
        }
        return out.toByteArray();
    }

    /** The samples of a 16-bit mono WAV, after its 44-byte header. */
    static short[] samples(byte[] wav) {
        int count = Math.max(0, (wav.length - 44) / 2);
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            out[i] = (short) ((wav[44 + 2 * i] & 0xff) | (wav[45 + 2 * i] << 8));
        }
        return out;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v);
        writeShort(out, v >> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
