/*
 * Drives the music picker AllMP3Activity and the PreviewMP3 screen over rows placed in
 * MediaStoreProvider. The list shows the songs ordered by title, and a tap opens the preview with
 * the title, artist, duration and album-art uri. The play button toggles, and proceed sends the
 * file path to RingtoneEditActivity. Other tests check a file the player cannot open and an empty
 * store.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicTest {

    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        runTasksAtOnce();
        // A fresh provider per test, so each test starts with no rows.
        mediaStore = mediaStore();
    }

    /**
     * Adds the row straight to the list, bypassing insert, so the caller chooses the id. The album
     * id is 100 plus the id, and all five kind flags are 0.
     */
    private void addSong(int id, String title, String artist, String path, int durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.ALBUM_ID, 100 + id);
        // The display name is the last part of the path, for example b.mp3.
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(path).getName());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        for (String flag : new String[]{MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.IS_RINGTONE}) {
            row.put(flag, 0);
        }
        mediaStore.rows.add(row);
    }

    private AllMP3Activity openList() {
        // Opened with the "from" extra set to "ringtonemaker".
        return start(AllMP3Activity.class, new Intent(RuntimeEnvironment.getApplication(), AllMP3Activity.class)
                .putExtra("from", "ringtonemaker"));
    }

    @Test
    public void listsTheSongsByTitleAndPreviewsTheTappedOne() {
        String path = "/music/b.mp3";
        addSong(1, "Zebra", "Band Z", "/music/z.mp3", 200000);
        addSong(2, "Breeze", "Band B", path, 65000);
        AllMP3Activity list = openList();

        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Row 0 is Breeze although Zebra was added first, because the rows come back ordered by
        // title, B before Z.
        tapRow(list, 0);
        // Peeking leaves the intent queued, so startNext can still open it below.
        Intent preview = shadowOf(list).peekNextStartedActivity();
        // The album-art uri ends with album id 102, which is 100 plus Breeze's id 2.
        assertEquals("content://media/external/audio/albumart/102", preview.getStringExtra("albumuri"));
        // Set up for the tapped song's path before startNext opens the preview.
        playable(new File(path), 65000);
        PreviewMP3 previewMP3 = startNext(list, PreviewMP3.class);

        assertEquals("Breeze", ((TextView) previewMP3.findViewById(R.id.albumname)).getText().toString());
        assertEquals("Band B", ((TextView) previewMP3.findViewById(R.id.artistname)).getText().toString());
        // 65000 ms is one minute and five seconds, shown as 01:05.
        assertEquals("01:05", ((TextView) previewMP3.findViewById(R.id.durationend)).getText().toString());
        // The selected state follows playback: the first click selects the button, the second
        // clears it.
        previewMP3.findViewById(R.id.playimg).performClick();
        assertTrue(previewMP3.findViewById(R.id.playimg).isSelected());
        previewMP3.findViewById(R.id.playimg).performClick();
        assertFalse(previewMP3.findViewById(R.id.playimg).isSelected());

        previewMP3.findViewById(R.id.proceed).performClick();
        Intent edit = shadowOf(previewMP3).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent's data is the plain path from the store row, with no scheme.
        assertEquals(path, edit.getDataString());
    }

    @Test
    public void aFileThatCannotBeOpenedIsNotPlayed() {
        Uri broken = Uri.fromFile(new File("/music/broken.mp3"));
        // The media player throws an IOException for this data source, which is built from the
        // file uri of the same path sent in the extra.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), broken), new IOException("unreadable"));
        PreviewMP3 preview = start(PreviewMP3.class, new Intent(RuntimeEnvironment.getApplication(), PreviewMP3.class)
                .putExtra("path", broken.getPath()).putExtra("duration", "1000"));

        assertEquals("Sorry, this file cannot be played", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the play button must be disabled.
        assertFalse(preview.findViewById(R.id.playimg).isEnabled());
    }

    @Test
    public void anEmptyMediaStoreSaysSo() {
        AllMP3Activity list = openList();

        // With no rows the list gets no adapter at all, not an empty one.
        assertNull(((RecyclerView) list.findViewById(R.id.my_recycler_view)).getAdapter());
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());
    }
}
