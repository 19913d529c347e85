/*
 * Builds the app's start screen: a title in a custom font, a button that leads to HomePage, and
 * four ads requested during onCreate. A native ad fills adContainer. If that request fails, an
 * OfferLoader takes over, fetching offers on a worker thread and inflating a custom layout into
 * the same container. A non-cancelable progress dialog is shown while the first interstitial loads
 * and is dismissed when it loads or fails; that interstitial is then shown only if the paused
 * flag, kept by onResume and onPause, is false. A second interstitial is held until the button is
 * tapped, and the move to HomePage waits until that ad is dismissed.
 */
package landetix.ringtonemaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private Typeface typeface;
    private Button mp3Button ;
    SharedPreferences prefs;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    /**
     * Created at most once, on the first successful native load, and reused for the rest of the
     * activity's life.
     */
    private  com.facebook.ads.AdChoicesView adChoicesView;
    private  com.facebook.ads.NativeAd nativeAd;
    /**
     * Interstitial that is shown as soon as it loads, while the progress dialog covers the screen.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Interstitial tied to mp3Button: it is only shown on a tap and is replaced with a new
     * instance after each dismissal.
     */
    private  com.facebook.ads.InterstitialAd homeInterstitialAd;
    ProgressDialog progressDialog;
    /**
     * Set by onPause and cleared by onResume; the interstitial load callback reads it so an ad
     * that arrives while the activity is in the background is not shown.
     */
    boolean paused = false;
    /**
     * Assigned by loadCustomNativeAd and read both by its listener on the main thread and by
     * AdLoadTask on a worker thread.
     */
    OfferLoader customAd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Opens DisplayPData when the privacy item is tapped; returning false lets the menu's
        // normal handling continue as well.
        menu.findItem(R.id.privacy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent in = new Intent(MenuActivity.this , DisplayPData.class);
                startActivity(in);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requests the native ad. On success its content is bound to a layout added to adContainer; on
     * failure control passes to loadCustomNativeAd with placement "1".
     */
    private void loadNativeAd() {
        nativeAd = new com.facebook.ads.NativeAd(this, "YOUR_NATIVE_AD_PLACEMENT_ID");
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load, fall back to the custom ad.
                loadCustomNativeAd("1");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                adContainer.setVisibility(View.VISIBLE);

                if (nativeAd != null) {
                    // Drops any earlier registration of this ad's views before the newly inflated
                    // view is registered below.
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(MenuActivity.this);
                // Add the native ad view to the ad container
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativexml,adContainer,false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);


                // Setting the text
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                // The icon image is fetched and set by the SDK rather than decoded here.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Setup the media view
                nativeAdMedia.setNativeAd(nativeAd);
                // The null check keeps the choices view to one instance across reloads.
                if (adChoicesView == null) {
                    adChoicesView = new com.facebook.ads.AdChoicesView(MenuActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // Register the ad container with the media, call-to-action and icon as clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // The whole container is registered as the ad view, but only the media, button and
                // icon listed above respond to clicks.
                nativeAd.registerViewForInteraction(adContainer,clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Each ad object is released only if its loader created it, and the dialog is dismissed so
        // it is not left attached to a finishing window.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (homeInterstitialAd != null) {
            homeInterstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                try {
                    // A failed load only removes the dialog so the menu becomes usable; no retry
                    // is made.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Shown only when loaded and in the foreground. An ad that loads while paused
                // stays unshown, because onResume does not try again.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    try {
                        if (!paused) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the activity when the Home/Up button is pressed.
        int id = item.getItemId();
        // The Up arrow closes this screen; every item, including this one, still goes on to the
        // default handling.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void loadBannerAd() {
        // The banner is 50dp tall and goes into banner_container; the local adContainer here
        // shadows the field used for the native ad.
        bannerAd = new com.facebook.ads.AdView(this, "YOUR_BANNER_AD_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        // Request an ad
        bannerAd.loadAd();
    }

    void loadCustomNativeAd(String placement) {
        // Each call replaces any earlier OfferLoader, so the listener and AdLoadTask both act on
        // the newest one.
        customAd = new OfferLoader(this, placement);
        customAd.setListener(new CustomAdListener() {
            @Override
            public void onCustomAdLoaded(String placement) {
                try {
                    // A callback that arrives with no offer leaves the container untouched.
                    if (customAd !=null && customAd.offer!=null) {
                        LayoutInflater inflater = LayoutInflater.from(MenuActivity.this);
                        // Add the native ad view to the ad container
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativexml,adContainer,false);
                        adContainer.addView(nativeAdView);
                        ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                        ImageView nativeAdMedia = (ImageView) nativeAdView.findViewById(R.id.native_ad_media);
                        ProgressBar progressBar = (ProgressBar) nativeAdView.findViewById(R.id.progress);
                        // The spinner in the custom layout is hidden once the offer's data is
                        // about to be bound.
                        progressBar.setVisibility(View.GONE);
                        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                        // Setting the text
                        nativeAdCallToAction.setText(customAd.offer.callToAction);
                        nativeAdTitle.setText(customAd.offer.title);
                        nativeAdBody.setText(customAd.offer.description);
                        customAd.loadSmallImage(customAd.offer.iconUrl,nativeAdIcon);
                        customAd.loadLargeImage(customAd.offer.imageUrl,nativeAdMedia);
                        // The call-to-action click is handed to the loader instead of being
                        // handled in this activity.
                        customAd.bindButton(nativeAdCallToAction);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCustomAdImpression(String placement) {
                try {
                    // Here the container becomes visible on impression, not on load as in the
                    // native path.
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onImagesLoaded(String placement) {

            }

            @Override
            public void onCustomAdClicked(String placement) {

            }

            @Override
            public void onBackWithoutClick(String placement) {

            }

            @Override
            public void onAppInstallCall(String placement) {

            }
        });

        // Runs fetchOffers on the shared thread pool rather than the serial default executor, so
        // it does not wait behind other AsyncTasks.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadHomeInterstitialAd() {
        // Loaded first in onCreate and again after each dismissal, so an ad may be ready for the
        // next button tap.
        homeInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_HOME_INTERSTITIAL_AD_PLACEMENT_ID");
        homeInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // Shown ads are one-shot, so the shown one is destroyed and a fresh one is requested
            // before navigating. The next tap on mp3Button can then show an ad again. The field
            // now points at the new instance, which is the one onDestroy releases.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback: reload the ad and open the home page
                homeInterstitialAd.destroy();
                loadHomeInterstitialAd();
                Intent in = new Intent(MenuActivity.this , HomePage.class);
                startActivity(in);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        homeInterstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The font's asset path is read from a string resource; the same typeface is used for the
        // title and the button.
        typeface = Typeface.createFromAsset(this.getAssets(),getResources().getString(R.string.Comme_Regular));

        SpannableString s = new SpannableString("Ringtone Maker");
        // The FontType span covers the whole title, from index 0 to its length.
        s.setSpan(new FontType("", typeface),0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//set typeface in SpannableString
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        mp3Button = (Button) findViewById(R.id.mp3ringtonemaker) ;
        mp3Button.setTypeface(typeface);
        // Must be assigned before loadNativeAd, because the native and custom ad callbacks both
        // add views to this container.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();
        mp3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no home ad loaded, the button navigates at once; otherwise HomePage is
                // opened from onInterstitialDismissed after the ad closes.
                if (homeInterstitialAd != null && homeInterstitialAd.isAdLoaded()) {
                    homeInterstitialAd.show();
                } else {
                    Intent in = new Intent(MenuActivity.this , HomePage.class);
                    startActivity(in);
                }
            }
        });
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            // Not cancelable, so the user waits until an interstitial load or error callback
            // dismisses it.
            progressDialog.setCancelable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The banner loads independently; only the first interstitial's callbacks dismiss the
        // dialog.
        loadBannerAd();
        try {
            // Shown before loadInterstitialAd starts, so the dismiss in that ad's callbacks has an
            // open dialog to close.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadInterstitialAd();
        // The home interstitial only prepares in the background here; it has no link to the
        // progress dialog.
        loadHomeInterstitialAd();
    }

    /**
     * Runs only the offer fetch off the main thread. Exceptions are printed and swallowed, and the
     * task returns nothing to the UI; the screen is updated only through the listener set in
     * loadCustomNativeAd.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // customAd is set before the task starts, so the check only skips the fetch if the
                // field was never assigned.
                if (customAd != null) {
                    customAd.fetchOffers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
