/*
 * Drives the MyMusic screen over the saved-ringtones folder, where setUp writes two MP3 files
 * before each test. A test opens the screen and picks an action for one row through the
 * MoreOptions activity. It then checks the files, the list rows, the media player, the intents
 * started or the system ringtone. The static helpers are shared: RingtoneEditTest reuses
 * openMyMusic, choose and allowWriteSettings after it saves a ringtone.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /**
     * Both files are created in the ringtones folder before each test, and tests delete them or
     * check them.
     */
    private File first, second;

    @Before
    public void setUp() throws Exception {
        runTasksAtOnce();
        first = mp3(new File(ringtonesFolder(), "first.mp3"), 10);
        second = mp3(new File(ringtonesFolder(), "second.mp3"), 10);
    }

    static MyMusic openMyMusic() {
        // Every opening passes the "from" extra as "s1", the same way the reusing test opens the
        // screen.
        return start(MyMusic.class, new Intent(RuntimeEnvironment.getApplication(), MyMusic.class).putExtra("from", "s1"));
    }

    /**
     * Compares each row's full text with the name and returns the first matching adapter position,
     * or -1 when no row matches, which the deletion test relies on.
     */
    static int rowOf(MyMusic myMusic, String name) {
        RecyclerView list = (RecyclerView) myMusic.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the file's row, chooses the action in MoreOptions and hands its result back. */
    static void choose(MyMusic myMusic, String name, int action) {
        tapRow(myMusic, rowOf(myMusic, name));
        // Tapping the row must start MoreOptions for a result. Its intent is used both to open
        // MoreOptions and to route the result back to this same request.
        ShadowActivity.IntentForResult request = shadowOf(myMusic).getNextStartedActivityForResult();
        MoreOptions options = start(MoreOptions.class, request.intent);
        options.findViewById(action).performClick();
        // The chosen action must close MoreOptions, since only a finished activity has a result to
        // hand back.
        assertTrue(options.isFinishing());
        shadowOf(myMusic).receiveResult(request.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        settle();
    }

    static void allowWriteSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the WRITE_SETTINGS app op for this app's uid and package. MODE_ERRORED counts as
        // denied, so the screen's permission check sees the state each test needs.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void listsTheSavedFilesAndDeletesOne() {
        MyMusic myMusic = openMyMusic();
        assertEquals(2, ((RecyclerView) myMusic.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());

        choose(myMusic, "first.mp3", R.id.delete);

        assertFalse(first.exists());
        assertEquals(-1, rowOf(myMusic, "first.mp3"));
        assertEquals(1, ((RecyclerView) myMusic.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsNewFilesAgainAfterTheFolderWasEmptied() throws Exception {
        second.delete();
        // Built through a controller instead of openMyMusic so the test can pause and resume the
        // same activity instance.
        ActivityController<MyMusic> screen = Robolectric.buildActivity(MyMusic.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMusic.class).putExtra("from", "s1")).setup();
        settle();
        choose(screen.get(), "first.mp3", R.id.delete);
        // Pauses and resumes once the folder is empty, the case where the list has nothing left to
        // show.
        screen.pause().resume();
        settle();

        // Added while the screen already exists, so only the next resume can bring it into the
        // list, at position 0 because it is the only file.
        mp3(new File(ringtonesFolder(), "third.mp3"), 10);
        screen.pause().resume();
        settle();

        assertEquals(0, rowOf(screen.get(), "third.mp3"));
    }

    @Test
    public void playsAFile() {
        playable(second, 60000);
        MyMusic myMusic = openMyMusic();

        choose(myMusic, "second.mp3", R.id.play);

        assertTrue(myMusic.mediaPlayer.isPlaying());
    }

    @Test
    public void cutsAFileInTheEditor() {
        MyMusic myMusic = openMyMusic();

        choose(myMusic, "second.mp3", R.id.cutter);

        Intent edit = shadowOf(myMusic).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), edit.getDataString());
    }

    @Test
    public void setsTheStoredUriAsRingtoneOnceWritingSettingsIsAllowed() {
        Uri stored = Uri.parse("content://media/external/audio/media/7");
        // The preference key is the file's absolute path and the value is the content uri stored
        // for it, which the set-ringtone action must use.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(second.getAbsolutePath(), stored.toString()).commit();
        MyMusic myMusic = openMyMusic();

        // With the app op denied, choosing set ringtone must send the user to the write-settings
        // screen instead of changing the ringtone.
        allowWriteSettings(false);
        choose(myMusic, "second.mp3", R.id.setringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(myMusic).getNextStartedActivity().getAction());

        // Once allowed, the same choice must make the stored uri the default ringtone.
        allowWriteSettings(true);
        choose(myMusic, "second.mp3", R.id.setringtone);
        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(myMusic, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void anEmptyFolderSaysSo() {
        // With both files gone the folder holds nothing, so opening the screen must only show the
        // empty-folder toast.
        first.delete();
        second.delete();

        openMyMusic();

        assertEquals("No Saved Files", ShadowToast.getTextOfLatestToast());
    }
}
