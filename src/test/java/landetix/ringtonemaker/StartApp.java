/*
 * Resolves the launcher activity from the package manager's launch intent instead of naming a
 * class, and runs it while the offer server listens on port 8089. It waits about three seconds,
 * mixing looper time with real time, before reading the screen. The server is stopped in finally,
 * so a failure anywhere still frees the port. Native graphics mode is what lets the decor view be
 * drawn into a real bitmap.
 */
package landetix.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import offerserver.OfferServer;

/**
 * The start example, not part of the default test run: starts the offer server stand-in and the
 * app's launcher activity, prints the texts on its screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        OfferServer offers = new OfferServer(8089, new File("stubs/offerserver"));
        offers.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launch intent's component names the class, and asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Lets the ad callbacks, the offer feed and its images arrive.
            for (int i = 0; i < 60; i++) {
                // Sixty rounds of 50 ms looper time and 50 ms real sleep, about 3 s in all. The
                // sleep gives work running outside the main looper real time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen of " + launcher.getSimpleName() + ":");
            printTexts(screen);
            // The bitmap has the decor view's laid-out size, and it is drawn only after the
            // waiting so the loaded ads appear in it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if the target folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // The quality value 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/start-screen.png");
        } finally {
            offers.stop();
        }
    }

    private static void printTexts(View view) {
        // Walks the views depth first, printing a parent before its children. A text view is
        // printed only when it and all its ancestors are shown and its text is not empty.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
