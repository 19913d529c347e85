/*
 * Fetches a JSON array of offers, keeps the first one whose category matches this loader's, and
 * then takes a listener through the offer's life: loaded, images ready, seen, clicked. setListener
 * must be called first, because every path calls the listener directly. fetchOffers must have
 * found an offer before the bound button is tapped, since the click handler reads the offer's
 * fields. A click also puts this loader in FullAd's static offerListener. FullAd's outcome then
 * returns through onOfferClicked or onOfferDismissed to the same CustomAdListener.
 */
package landetix.ringtonemaker;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the in-house offer of one category from the offer feed, fills a screen's views with it
 * and opens it full-screen in FullAd.
 */
public class OfferLoader implements OfferListener {

    /**
     * One offer of the feed; the colours are strings that Color.parseColor reads.
     */
    public static class Offer {
        public String title, description, callToAction, iconUrl, imageUrl, trackingUrl;
        public String mainBackground, titleColor, descriptionColor, buttonColor, buttonTextColor;
    }

    /**
     * The offer of this loader's category, or null until the feed has one.
     */
    public Offer offer;

    private final Context context;
    private final String categoryId;
    /**
     * Called by fetchOffers, the image callbacks, bindButton and both OfferListener methods, so it
     * must be set before any of them run.
     */
    private CustomAdListener listener;
    /**
     * Counts successful image loads across every call and is never reset. Failed loads are not
     * counted.
     */
    private int imagesLoaded;

    public OfferLoader(Context context, String categoryId) {
        this.context = context;
        this.categoryId = categoryId;
    }

    public void setListener(CustomAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the feed named by the offer_feed_url setting and keeps the first offer of this
     * category. Blocks, so it runs off the UI thread; the listener hears of it on the main thread.
     */
    public void fetchOffers() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.offer_feed_url)).openConnection();
        StringBuilder feed = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, and appending '\n' puts them back so the JSON text
                // reaches the parser intact.
                feed.append(line).append('\n');
            }
            reader.close();
        } finally {
            connection.disconnect();
        }
        // The body must be a top-level array. An object or malformed text throws JSONException to
        // the caller.
        JSONArray offers = new JSONArray(feed.toString());
        for (int i = 0; i < offers.length(); i++) {
            JSONObject item = offers.getJSONObject(i);
            // The first match wins: with two entries for this category, only the earlier one is
            // read. getString throws when a key is missing, so an incomplete entry ends the fetch
            // and leaves offer as it was.
            if (categoryId.equals(item.getString("category"))) {
                Offer found = new Offer();
                found.title = item.getString("title");
                found.description = item.getString("description");
                found.callToAction = item.getString("callToAction");
                found.iconUrl = item.getString("iconUrl");
                found.imageUrl = item.getString("imageUrl");
                found.trackingUrl = item.getString("trackingUrl");
                found.mainBackground = item.getString("mainBackground");
                found.titleColor = item.getString("titleColor");
                found.descriptionColor = item.getString("descriptionColor");
                found.buttonColor = item.getString("buttonColor");
                found.buttonTextColor = item.getString("buttonTextColor");
                // Assigned only after every field is read, so offer is never seen half filled.
                offer = found;
                break;
            }
        }
        // Posted to the main looper because this method runs on a worker thread. It fires even
        // when no entry matched, with offer still null, so the listener must check the offer
        // itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCustomAdLoaded(categoryId);
            }
        });
    }

    public void loadSmallImage(String url, ImageView view) {
        loadImage(url, view);
    }

    public void loadLargeImage(String url, ImageView view) {
        loadImage(url, view);
    }

    private void loadImage(String url, ImageView view) {
        Picasso.with(context).load(url).into(view, new Callback() {
            @Override
            public void onSuccess() {
                imagesLoaded++;
                // The small and large images share this counter. onImagesLoaded fires when the
                // second success arrives, for example icon then banner, and never again, because
                // the count only grows.
                if (imagesLoaded == 2) {
                    listener.onImagesLoaded(categoryId);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Reports the offer as seen, and makes a tap on the button open it in FullAd.
     */
    public void bindButton(Button button) {
        // The impression is reported when the button is bound, not when it is tapped.
        listener.onCustomAdImpression(categoryId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomAdClicked(categoryId);
                // A static hand-off: FullAd reaches this loader through the field, so if two
                // loaders are live, the last one clicked is the one that hears back.
                FullAd.offerListener = OfferLoader.this;
                Intent intent = new Intent(context, FullAd.class);
                // page carries the category so FullAd's callbacks can name it back. The other keys
                // must match what FullAd reads, and the colours stay strings for it to parse.
                intent.putExtra("page", categoryId);
                intent.putExtra("offerName", offer.title);
                intent.putExtra("offerDesc", offer.description);
                intent.putExtra("imageurl", offer.iconUrl);
                intent.putExtra("trackingUrl", offer.trackingUrl);
                intent.putExtra("mainbackground", offer.mainBackground);
                intent.putExtra("titlebackground", offer.titleColor);
                intent.putExtra("descbackground", offer.descriptionColor);
                intent.putExtra("buttbackground", offer.buttonColor);
                intent.putExtra("butttextbackground", offer.buttonTextColor);
                intent.putExtra("butttext", offer.callToAction);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onOfferClicked(String page) {
        // An offer taken in FullAd is reported as an app-install call for that page.
        listener.onAppInstallCall(page);
    }

    @Override
    public void onOfferDismissed(String page) {
        listener.onBackWithoutClick(page);
    }
}
