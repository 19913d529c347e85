/*
 * Exercises RingtoneEditActivity on a generated 200-frame MP3 in the app's files folder, with
 * MediaStoreProvider in place so the test can look up what a save inserts. The helpers open the
 * editor with an ACTION_EDIT intent whose data is the bare file path. They also move markers by
 * sending touch events at positions computed from times, and read texts. The tests cover saving
 * the marked frames and handing the result to MyMusic, refusing a blank name, and closing on
 * unreadable or missing files. They also cover clamping and ordering the markers and playing only
 * the marked part.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditTest {

    private File song;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        runTasksAtOnce();
        // Kept so the save test can find the row the editor inserted.
        mediaStore = mediaStore();
        // 200 frames: about 5.2 s.
        song = mp3(new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3"), 200);
    }

    private RingtoneEditActivity openEditor(File file) {
        // The data is the absolute path parsed as a uri with no file scheme, and the component is
        // named explicitly by package and class.
        return start(RingtoneEditActivity.class, new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()))
                .setClassName("landetix.ringtonemaker", "landetix.ringtonemaker.RingtoneEditActivity"));
    }

    private static String text(RingtoneEditActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** Drags a marker with the finger to where the given time stands on the track. */
    private static void drag(RingtoneEditActivity editor, int markerId, int millis, int durationMs) {
        View marker = editor.findViewById(markerId);
        View track = editor.findViewById(R.id.track);
        float from = marker.getTranslationX();
        // Maps time linearly onto the distance the marker can travel, which is the track width
        // less the marker width. With 1000 px of travel and 5000 ms, 1000 ms lands at 200 px.
        // Negative or too-large times give positions off the track for the clamping test.
        float to = (float) millis * (track.getWidth() - marker.getWidth()) / durationMs;
        // The finger goes down at the marker's current translation, then moves and lifts at the
        // target, so the drag distance is to minus from.
        touch(marker, MotionEvent.ACTION_DOWN, from);
        touch(marker, MotionEvent.ACTION_MOVE, to);
        touch(marker, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View view, int action, float x) {
        // The x value is the given position, y is 0, and the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 0, 0));
    }

    @Test
    public void savesTheMarkedFramesAsARingtoneThatMyMusicSets() throws Exception {
        // Truncated to whole milliseconds and sent to the preview as a string extra.
        int durationMs = (int) (200 * FRAME_MS);
        PreviewMP3 preview = start(PreviewMP3.class, new Intent(RuntimeEnvironment.getApplication(), PreviewMP3.class)
                .putExtra("path", song.getAbsolutePath()).putExtra("titlename", "Song").putExtra("duration", "" + durationMs));
        preview.findViewById(R.id.proceed).performClick();
        RingtoneEditActivity editor = startNext(preview, RingtoneEditActivity.class);
        assertEquals("song.mp3", text(editor, R.id.songname));
        // 200 frames last a little over five seconds, shown as 00:05.
        assertEquals("00:05", text(editor, R.id.songlength));

        drag(editor, R.id.startmarker, 1000, durationMs);
        drag(editor, R.id.endmarker, 3000, durationMs);
        assertEquals("00:01", text(editor, R.id.starttime));
        assertEquals("00:03", text(editor, R.id.endtime));
        ((EditText) editor.findViewById(R.id.ringtonename)).setText("Cut");
        editor.findViewById(R.id.save).performClick();

        File saved = new File(ringtonesFolder(), "Cut.mp3");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        byte[] input = Files.readAllBytes(song.toPath());
        // Byte 4 of each test frame holds its index in the song, masked to 0..255, which is enough
        // for 200 frames. The rest of the check takes this value as the first saved frame.
        int firstFrame = bytes[4] & 0xff;
        int frames = bytes.length / FRAME_LENGTH;
        // The frames that start from 1 s up to 3 s, each as it was.
        assertEquals(0, bytes.length % FRAME_LENGTH);
        // The first frame starting at or after 1000 ms is ceil(1000 / FRAME_MS). With 26 ms frames
        // that is ceil(38.5) = 39, and the 3000 ms end gives ceil(115.4) = 116, so 77 frames. A
        // delta of 1 allows for rounding of the marker position.
        assertEquals(Math.ceil(1000 / FRAME_MS), firstFrame, 1);
        assertEquals(Math.ceil(3000 / FRAME_MS), firstFrame + frames, 1);
        // The source begins with an ID3 tag of ID3_LENGTH bytes followed by equal-length frames.
        // This offset therefore finds the first saved frame, and the output must match the source
        // byte for byte from there.
        int from = ID3_LENGTH + firstFrame * FRAME_LENGTH;
        assertArrayEquals(java.util.Arrays.copyOfRange(input, from, from + bytes.length), bytes);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(editor);
        // The editor stores the inserted media uri under the saved file's absolute path. Its last
        // segment is the id, and id minus one is the row's index in MediaStoreProvider.rows.
        Uri stored = Uri.parse(preferences.getString(saved.getAbsolutePath(), null));
        assertEquals(saved.getAbsolutePath(), mediaStore.rows.get(Integer.parseInt(stored.getLastPathSegment()) - 1).getAsString("_data"));
        // A successful save must set ratedisplay to true.
        assertTrue(preferences.getBoolean("ratedisplay", false));
        Alert alert = startNext(editor, Alert.class);
        assertEquals("Ringtone saved as Cut.mp3", ((TextView) alert.findViewById(R.id.success)).getText().toString());
        alert.findViewById(R.id.cancel).performClick();
        // The Alert's result is handed back by hand under a new intent naming Alert, after which
        // the editor must be finishing.
        shadowOf(editor).receiveResult(new Intent(editor, Alert.class), shadowOf(alert).getResultCode(), null);
        assertTrue(editor.isFinishing());

        // Set ringtone is then chosen in MyMusic for the new file, and it must use the stored
        // media uri.
        MyMusicTest.allowWriteSettings(true);
        MyMusic myMusic = MyMusicTest.openMyMusic();
        MyMusicTest.choose(myMusic, "Cut.mp3", R.id.setringtone);
        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(myMusic, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void anEmptyNameWritesNothing() {
        RingtoneEditActivity editor = openEditor(song);
        // The name field starts out as the file name without its extension.
        assertEquals("song", ((EditText) editor.findViewById(R.id.ringtonename)).getText().toString());
        ((EditText) editor.findViewById(R.id.ringtonename)).setText("  ");

        editor.findViewById(R.id.save).performClick();

        // Passes when the folder was never made or is empty, because a name of only spaces counts
        // as empty.
        assertFalse(ringtonesFolder().exists() && ringtonesFolder().list().length > 0);
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileWithoutFramesClosesTheEditor() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.mp3");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an mp3 at all".getBytes("UTF-8"));
        }

        // A file holding text instead of frames and a path that does not exist must both make the
        // editor finish at once.
        assertTrue(openEditor(text).isFinishing());
        assertTrue(openEditor(new File("/missing.mp3")).isFinishing());
    }

    @Test
    public void markersStayInOrderAndOnTheTrack() {
        int durationMs = (int) (200 * FRAME_MS);
        RingtoneEditActivity editor = openEditor(song);
        View start = editor.findViewById(R.id.startmarker);

        // A target before the track start clamps the start marker to 00:00, and 9000 ms, past the
        // song's end of about 5.2 s, clamps the end marker to 00:05.
        drag(editor, R.id.startmarker, -2000, durationMs);
        assertEquals("00:00", text(editor, R.id.starttime));
        drag(editor, R.id.endmarker, 9000, durationMs);
        assertEquals("00:05", text(editor, R.id.endtime));
        drag(editor, R.id.startmarker, 2000, durationMs);
        // Dragging the end marker before the start marker stops it on the start marker, with the
        // same time and the same translation.
        drag(editor, R.id.endmarker, 1000, durationMs);
        assertEquals("00:02", text(editor, R.id.endtime));
        assertEquals(start.getTranslationX(), editor.findViewById(R.id.endmarker).getTranslationX(), 0.01);

        // D-pad keys move the focused marker by ArrowView's speed, in track pixels.
        float before = start.getTranslationX();
        start.requestFocus();
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(before - 1, start.getTranslationX(), 0.5);
    }

    @Test
    public void playsTheMarkedPartAndStopsAtTheEndMarker() {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Each MediaPlayer the code creates is captured, so player[0] always holds the latest one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        playable(song, (int) (200 * FRAME_MS));
        RingtoneEditActivity editor = openEditor(song);
        drag(editor, R.id.startmarker, 1000, (int) (200 * FRAME_MS));
        drag(editor, R.id.endmarker, 2000, (int) (200 * FRAME_MS));
        TextView play = (TextView) editor.findViewById(R.id.play);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
        // Playback must begin at the start marker, 1000 ms, within 50 ms.
        assertEquals(1000, player[0].getCurrentPosition(), 50);
        assertEquals("Stop", play.getText().toString());
        // 1200 ms of main-looper time runs past the 1000 ms between the markers. After that the
        // player must be released (END) and the label reset to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertEquals("Play", play.getText().toString());

        // The first click creates a new player, captured as second, and the next click must stop
        // it and release it.
        play.performClick();
        MediaPlayer second = player[0];
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }
}
