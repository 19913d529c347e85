/*
 * Starts the app the way the launcher does and checks the first screen. The launch activity must
 * be a MenuActivity titled Ringtone Maker, with its ad container hidden. Its main button must open
 * HomePage.
 */
package landetix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheMenuAndItsButtonOpensHomePage() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("landetix.ringtonemaker");
        // The launcher class is looked up from the manifest rather than named here, so the cast to
        // MenuActivity below is part of the check.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MenuActivity menu = (MenuActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Draining the main looper lets posted work, such as ad callbacks, finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ringtone Maker", menu.getSupportActionBar().getTitle().toString());
        // No offer server runs here: the ad network's no fill leaves the ad container hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.adview).getVisibility());
        menu.findViewById(R.id.mp3ringtonemaker).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
