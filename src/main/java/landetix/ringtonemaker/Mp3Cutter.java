/*
 * Loads a whole MP3 into memory and scans it header by header. For each MPEG layer III frame it
 * records the offset, byte length and start time. Later it copies the frames of a chosen time
 * range, byte for byte, into a new file. The constructor does all the scanning, and save only
 * filters by start time, so audio is never re-encoded and cuts fall on frame edges. The three
 * lists are parallel: entry i of offsets, lengths and starts describes the same frame.
 */
package landetix.ringtonemaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The MPEG layer III frames of an MP3 file, found from their headers without decoding, so that a
 * part of the file can be written out at frame boundaries.
 */
class Mp3Cutter {

    /**
     * Kilobits per second by the header's 4-bit index. Indexes 0 (free format) and 15 (invalid)
     * are rejected before lookup, which is why the table stops at 14.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Layer III bitrates for MPEG 2 and 2.5, which share one table.
     */
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // Indexed by the header's version bits: MPEG 2.5, reserved, MPEG 2, MPEG 1.
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final byte[] data;
    private final ArrayList<Integer> offsets = new ArrayList<>();
    private final ArrayList<Integer> lengths = new ArrayList<>();
    // When each frame starts, in milliseconds.
    private final ArrayList<Double> starts = new ArrayList<>();
    private double durationMs;

    /**
     * Reads the file and finds its frames; a file with none throws.
     */
    Mp3Cutter(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            // The bytes are kept after the scan, because save copies frames straight out of this
            // array.
            data = new byte[(int) in.length()];
            in.readFully(data);
        } finally {
            in.close();
        }
        int pos = 0;
        // An ID3v2 tag: a 10-byte header whose size is a syncsafe integer, and an optional footer.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Each of the four size bytes gives 7 bits. Size bytes 0,0,2,1 make 2*128+1 = 257, so
            // the frame search starts at 267. It starts 10 bytes later when flag 0x10 says a
            // footer follows.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        while (pos + 4 <= data.length) {
            int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = header >>> 19 & 3;
            int bitrateIndex = header >>> 12 & 15;
            int rateIndex = header >>> 10 & 3;
            // Accepts only an 11-bit sync, layer bits 01 (layer III), a version other than
            // reserved, a bitrate index other than free or invalid, and a sample rate index other
            // than reserved.
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || (header >>> 17 & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                // No layer III frame starts here: look for the next sync.
                pos++;
                continue;
            }
            int sampleRate = SAMPLE_RATES[version][rateIndex];
            int samples = version == 3 ? 1152 : 576;
            int bitrate = (version == 3 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
            // For MPEG 1 at 128 kbit/s and 44100 Hz: 1152/8*128000/44100 = 417 in integer
            // arithmetic, plus 1 when the padding bit is set.
            int length = samples / 8 * bitrate / sampleRate + (header >>> 9 & 1);
            // A frame cut short by the end of the file ends the scan rather than being kept half.
            if (pos + length > data.length) {
                break;
            }
            offsets.add(pos);
            lengths.add(length);
            starts.add(durationMs);
            // A 1152-sample frame at 44100 Hz adds about 26.12 ms.
            durationMs += samples * 1000.0 / sampleRate;
            pos += length;
        }
        if (offsets.isEmpty()) {
            throw new IOException("No MP3 frames in " + file);
        }
    }

    int getDurationMs() {
        // Truncated toward zero, so 1000.9 ms reports as 1000.
        return (int) durationMs;
    }

    /**
     * Writes the frames that start from startMs up to, not including, endMs, as they are.
     */
    void save(File out, int startMs, int endMs) throws IOException {
        FileOutputStream stream = new FileOutputStream(out);
        try {
            for (int i = 0; i < offsets.size(); i++) {
                // A frame is chosen by its start time alone. With endMs 10000, a frame starting at
                // 9990 ms is written whole, so the output can run past endMs by up to one frame.
                if (starts.get(i) >= startMs && starts.get(i) < endMs) {
                    stream.write(data, offsets.get(i), lengths.get(i));
                }
            }
        } finally {
            stream.close();
        }
    }
}
