/*
 * Builds an MP3 in memory from frames of three MPEG versions, with junk bytes between them and a
 * truncated frame at the end. It then checks that Mp3Cutter measures the file's length from the
 * frame headers. It also checks that a saved time range holds the untouched bytes of the whole
 * frames that start inside it.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class Mp3CutterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsTheFramesOfEachMpegVersionFromTheirHeaders() throws Exception {
        // MPEG 1, 128 kbit/s, 44100 Hz, padded: 418 bytes, 26.1 ms.
        byte[] mpeg1 = frame(0xFFFB9200, 418, 1);
        // MPEG 2, 64 kbit/s, 22050 Hz: 208 bytes, 26.1 ms.
        byte[] mpeg2 = frame(0xFFF38000, 208, 2);
        // MPEG 2.5, 32 kbit/s, 8000 Hz: 288 bytes, 72 ms.
        byte[] mpeg25 = frame(0xFFE34800, 288, 3);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(mpeg1);
        // Bytes that hold no layer III frame, a layer II header among them, are passed over.
        file.write(new byte[]{0, (byte) 0xFF, (byte) 0xFD, (byte) 0x90, 0, 0});
        file.write(mpeg2);
        file.write(mpeg25);
        // A last frame cut short is left out.
        file.write(frame(0xFFFB9000, 417, 4), 0, 100);
        File mp3 = folder.newFile("mixed.mp3");
        Files.write(mp3.toPath(), file.toByteArray());

        Mp3Cutter cutter = new Mp3Cutter(mp3);

        // The frames last 26.1 + 26.1 + 72 ms, which is 124.2 ms, and the cutter must report 124.
        assertEquals(124, cutter.getDurationMs());
        File all = folder.newFile("all.mp3");
        // Saving the whole length must give back the three complete frames back to back, with
        // neither the junk bytes nor the truncated frame.
        cutter.save(all, 0, 124);
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(mpeg1);
        frames.write(mpeg2);
        frames.write(mpeg25);
        assertArrayEquals(frames.toByteArray(), Files.readAllBytes(all.toPath()));
        // A part holds the frames that start in it.
        File part = folder.newFile("part.mp3");
        // The MPEG 2 frame starts at about 26.1 ms, inside 26..52. The MPEG 1 frame starts at 0
        // and the MPEG 2.5 frame at about 52.2 ms, so both fall outside the range.
        cutter.save(part, 26, 52);
        assertArrayEquals(mpeg2, Files.readAllBytes(part.toPath()));
    }
}
