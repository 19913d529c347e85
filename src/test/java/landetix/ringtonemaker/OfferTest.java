/*
 * Tests the in-app offer ads against a local OfferServer on port 8089, built from the
 * stubs/offerserver folder. The server is started before each test and stopped after it, so the
 * fixed port is free again for the next test. The first test opens MenuActivity and follows the
 * offer from its banner into FullAd and out to the install link. The second test drives
 * OfferLoader by hand and records every listener callback in order.
 */
package landetix.ringtonemaker;

import static landetix.ringtonemaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import offerserver.OfferServer;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private OfferServer server;

    @Before
    public void setUp() throws Exception {
        runTasksAtOnce();
        // Port 8089 matches the host of the install link asserted in the menu test.
        server = new OfferServer(8089, new File("stubs/offerserver"));
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next test start a new one on the same
        // port.
        server.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theMenuShowsTheOfferWhereTheNetworkHasNoneAndOpensItFullScreen() {
        MenuActivity menu = start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));

        // The banner must be visible and filled with the offer's own title, body and button label.
        View ad = menu.findViewById(R.id.adview);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Sound Studio", text(ad, R.id.native_ad_title));
        assertEquals("Record, mix and share your own sounds.", text(ad, R.id.native_ad_body));
        assertEquals("Install", text(ad, R.id.native_ad_call_to_action));

        ad.findViewById(R.id.native_ad_call_to_action).performClick();
        FullAd full = startNext(menu, FullAd.class);
        View screen = full.findViewById(R.id.mainlayout);
        assertEquals("Sound Studio", text(screen, R.id.appname));
        assertEquals("Record, mix and share your own sounds.", text(screen, R.id.appdescription));
        assertEquals("Install", text(screen, R.id.download));
        assertEquals(Color.parseColor("#212121"), ((TextView) full.findViewById(R.id.appname)).getCurrentTextColor());
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) full.findViewById(R.id.download).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());

        // Download must open the offer's link on localhost with an ACTION_VIEW intent and close
        // the full-screen ad.
        full.findViewById(R.id.download).performClick();
        Intent tracking = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        assertEquals("http://localhost:8089/install/sound-studio", tracking.getDataString());
        assertTrue(full.isFinishing());
    }

    @Test
    public void reportsTheOfferOfItsCategoryStepByStep() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // "2" is the category named by the test; the offer loaded for it must be titled Alarm
        // Clock.
        OfferLoader loader = new OfferLoader(activity, "2");
        // A dynamic proxy implements every CustomAdListener method by appending the method name
        // and its first argument, so calls keeps the exact order of the callbacks.
        loader.setListener((CustomAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CustomAdListener.class}, (proxy, method, args) -> calls.add(method.getName() + " " + args[0])));

        loader.fetchOffers();
        settle();
        assertEquals("Alarm Clock", loader.offer.title);
        loader.loadSmallImage(loader.offer.iconUrl, new ImageView(activity));
        loader.loadLargeImage(loader.offer.imageUrl, new ImageView(activity));
        // Polls for onImagesLoaded. Each round runs 50 ms of main-looper time and lets 20 ms of
        // real time pass, giving up after 30 s; a timeout then shows up as a wrong list in the
        // final assertion.
        long deadline = System.currentTimeMillis() + 30000;
        while (!calls.contains("onImagesLoaded 2") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Button button = new Button(activity);
        loader.bindButton(button);
        // The first click must report the impression and then the click, and close adds
        // onBackWithoutClick. The second click adds only onCustomAdClicked, since the expected
        // list holds one impression. Download then adds onAppInstallCall followed by
        // onBackWithoutClick.
        button.performClick();
        startNext(activity, FullAd.class).findViewById(R.id.close).performClick();
        button.performClick();
        startNext(activity, FullAd.class).findViewById(R.id.download).performClick();

        assertEquals(Arrays.asList("onCustomAdLoaded 2", "onImagesLoaded 2", "onCustomAdImpression 2", "onCustomAdClicked 2",
                "onBackWithoutClick 2", "onCustomAdClicked 2", "onAppInstallCall 2", "onBackWithoutClick 2"), calls);
    }
}
