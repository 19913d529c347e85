/*
 * Helpers for Robolectric tests that stand in for a device: a content provider under the "media"
 * authority, the external ringtones folder, MediaPlayer info for chosen files, and MP3 files of
 * known frames. Main-thread work only advances when settle idles the looper, which start does
 * after setup.
 */
package landetix.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** What the tests share: the device's parts that Robolectric leaves out, and MP3 files to cut. */
class TestSupport {

    /** MPEG 1 layer III, 128 kbit/s, 44100 Hz, no padding: 417 bytes, 1152 samples. */
    static final int FRAME_HEADER = 0xFFFB9000;
    static final int FRAME_LENGTH = 417;
    /**
     * About 26.12 ms of audio per frame (1152 * 1000 / 44100), so 100 frames last about 2612 ms.
     */
    static final double FRAME_MS = 1152 * 1000.0 / 44100;
    /**
     * Frame i of a file from mp3 starts at byte 30 + 417 * i.
     */
    static final int ID3_LENGTH = 10 + 20;

    /** Runs the app's background tasks where they are started, so their results are ready. */
    static void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets queued and delayed work on the main thread run, layouts included. */
    static void settle() {
        // Idling 500 ms of simulated time also runs delayed posts due by then, such as the ad
        // stubs' no-fill callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static File ringtonesFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Ringtone Maker/Ringtones");
    }

    /** Lets MediaPlayer play the file, as long as it says. */
    static void playable(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last, with the intent it was given. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed once.
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    static void tapRow(Activity activity, int row) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The holder is null unless that row is laid out, so this throws for a row not yet shown.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** An MP3 file: a 30-byte ID3v2 tag, then frames whose payload bytes hold their index. */
    static File mp3(File file, int frames) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ID3v2.3 header: version 3, revision 0, no flags, then a syncsafe size of 20 for the body
        // below.
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        out.write(new byte[20]);
        for (int i = 0; i < frames; i++) {
            out.write(frame(FRAME_HEADER, FRAME_LENGTH, i));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.writeTo(stream);
        }
        return file;
    }

    static byte[] frame(int header, int length, int fill) {
        byte[] frame = new byte[length];
        // Only the low 8 bits of fill are kept, so frame 256 has the same payload as frame 0.
        java.util.Arrays.fill(frame, (byte) fill);
        for (int i = 0; i < 4; i++) {
            // Big-endian, so 0xFFFB9000 becomes bytes FF FB 90 00.
            frame[i] = (byte) (header >>> (24 - 8 * i));
        }
        return frame;
    }
}
