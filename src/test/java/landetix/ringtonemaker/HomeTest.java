/*
 * Checks HomePage's navigation under Robolectric. With storage granted, each button opens its
 * screen with its own from extra. Without it, each button asks under its own request code and
 * continues only on a grant. The rate screen appears once after a save has set ratedisplay. The
 * menu's privacy item opens a policy page whose sections are filled in.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The one permission both buttons need.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Runs before each test so it applies from the first screen started.
        runTasksAtOnce();
    }

    private static HomePage openHome() {
        return start(HomePage.class, new Intent(RuntimeEnvironment.getApplication(), HomePage.class));
    }

    private static void assertOpened(HomePage home, Class<?> screen, String from) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Each button tags its intent with its own from value, which is checked along with the
        // target class.
        assertEquals(from, next.getStringExtra("from"));
    }

    @Test
    public void eachButtonOpensItsScreenWithStorageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HomePage home = openHome();

        home.findViewById(R.id.ringtonemaker).performClick();
        assertOpened(home, AllMP3Activity.class, "ringtonemaker");
        home.findViewById(R.id.allringtones).performClick();
        assertOpened(home, MyMusic.class, "s1");
    }

    @Test
    public void asksForStorageAndStaysWhenItIsDenied() {
        HomePage home = openHome();

        home.findViewById(R.id.ringtonemaker).performClick();
        // Ringtone maker asks with request code 1 and all ringtones with 2, so a result can be
        // matched to its button.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // Clears anything already started, so the null check below sees only what the denial
        // causes.
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial must start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.allringtones).performClick();
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home).getNextStartedActivity();
        // A grant under code 2 resumes the all-ringtones path and opens MyMusic.
        home.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpened(home, MyMusic.class, "s1");
    }

    @Test
    public void showsTheRateScreenOnceAfterASave() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The state RingtoneEditActivity.save leaves behind.
        preferences.edit().putBoolean("ratedisplay", true).commit();

        HomePage home = openHome();
        RateActivity rate = startNext(home, RateActivity.class);
        // Showing the prompt clears the flag, so a second HomePage starts nothing.
        assertFalse(preferences.getBoolean("ratedisplay", true));
        assertNull(shadowOf(openHome()).getNextStartedActivity());

        rate.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals("market://details?id=landetix.ringtonemaker", store.getDataString());
        // Rate closes the prompt whether or not any app took the link.
        assertTrue(rate.isFinishing());
    }

    @Test
    public void thePrivacyItemShowsThePolicy() {
        MenuActivity menu = start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        PopupMenu options = new PopupMenu(menu, menu.findViewById(R.id.mp3ringtonemaker));
        menu.onCreateOptionsMenu(options.getMenu());

        options.getMenu().performIdentifierAction(R.id.privacy, 0);
        DisplayPData policy = startNext(menu, DisplayPData.class);

        // Each section must hold real text: more than 20 characters once trimmed.
        for (int id : new int[]{R.id.content, R.id.optout1, R.id.security1}) {
            assertTrue(((TextView) policy.findViewById(id)).getText().toString().trim().length() > 20);
        }
        // Splitting on runs of newlines counts non-empty lines, blank lines included in the runs,
        // so the info text must have five and the contact text two.
        assertEquals(5, ((TextView) policy.findViewById(R.id.info1)).getText().toString().trim().split("\n+").length);
        assertEquals(2, ((TextView) policy.findViewById(R.id.contact1)).getText().toString().trim().split("\n+").length);
    }
}
