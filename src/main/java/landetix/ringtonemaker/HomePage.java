/*
 * Hosts the home screen, whose two buttons lead to AllMP3Activity or MyMusic once write access to
 * external storage is granted, showing a loaded interstitial ad first when one is ready. onCreate
 * wires the views and starts three ad loads: a native ad that falls back to an OfferLoader-based
 * custom ad on error, a banner, and an interstitial whose load result dismisses a blocking
 * progress dialog. Each button stores its target in pending_destination before any permission
 * request or interstitial, so the permission result handler and the interstitial dismiss callback
 * route to the same screen later. onDestroy releases the ad objects and the dialog.
 */
package landetix.ringtonemaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends AppCompatActivity {
    private ActionBar actionBar;
    private Button ringtoneMakerButton,allRingtonesButton;
    private Typeface typeface;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    private AdChoicesView adChoicesView;
    /**
     * Offer loader used when the native ad fails; both the background fetch task and the listener
     * read this field, so each loadCustomAd call replaces the instance they see.
     */
    OfferLoader customAd;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    private com.facebook.ads.AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Counts requests sent by requestPermission; each button click resets it to 0 before
     * requesting.
     */
    int permission_ask_count=0;
    boolean permission_pending=false;
    /**
     * Screen to open after the interstitial closes: 1 for AllMP3Activity, 2 for MyMusic, and the
     * initial 0 opens nothing. Set by the button clicks.
     */
    int pending_destination=0;
    /**
     * Sends a runtime request for one permission, whose answer returns through
     * onRequestPermissionsResult under requestCode. When no rationale is suggested the request is
     * always sent. When one is suggested, it is sent only while permission_ask_count is below 2.
     * Every sent request increments the counter.
     */
    public void requestPermission(int requestCode, String permission) {

        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, permission);
        if (!showRationale) {
            permission_ask_count++;

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);

        } else {
            // Once a rationale is shown, ask at most twice.
            if(permission_ask_count<2) {
                permission_ask_count++;
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        }
    }
    /**
     * Scans the parallel name and result arrays and returns whether the entry matching permission
     * is PERMISSION_GRANTED, using the first match if a name repeats. Returns false when the
     * permission is absent, including when both arrays are empty, as they are for an interrupted
     * request.
     */
    public boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {

        for (int i = 0; i < grantPermissions.length; i++) {

            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            grantPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions,
                grantResults);
        // Codes 1 and 2 are the ones the two buttons pass. A denial does nothing, so the user has
        // to tap again.
        if (requestCode==1){
            boolean audioListAccepted = isPermissionGranted(grantPermissions, grantResults,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(audioListAccepted) {
                // pending_destination was already set by the click, so if the interstitial shows,
                // its dismiss callback opens AllMP3Activity instead of this branch.
                if(interstitialAd!=null&& interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(this, AllMP3Activity.class);
                    intent.putExtra("from", "ringtonemaker");
                    startActivity(intent);
                }
            }
        }else if(requestCode==2){
            boolean audioListAccepted = isPermissionGranted(grantPermissions, grantResults,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(audioListAccepted) {
                // Same as code 1, with MyMusic as the destination reached either here or after the
                // interstitial closes.
                if(interstitialAd!=null&& interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(this, MyMusic.class);
                    intent.putExtra("from", "s1");
                    startActivity(intent);
                }
            }
        }
    }
    private void loadNativeAd() {

        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                                    // The native ad failed, so the container is filled by the
                                    // custom offer for category "1"; it stays hidden until that ad
                                    // reports an impression.
                                    loadCustomAd("1");

            }

            @Override
            public void onAdLoaded(Ad ad) {
                      adContainer.setVisibility(View.VISIBLE);
                // Drops any earlier view registration before registerViewForInteraction binds the
                // new views below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(HomePage.this);
                // Inflated with attachToRoot false and then added explicitly, so each successful
                // load appends another child to adContainer.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativexml, adContainer, false);
                adContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);

                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices view is created once per activity, and later loads keep the first
                // one.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(HomePage.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the clickable views of the ad.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // adContainer is registered as the ad view, and only the media, call-to-action and
                // icon views are listed as clickable, so taps on the title or body are not counted
                // as clicks.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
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

    /**
     * Creates a fresh offer loader for categoryId and attaches a listener that builds the offer
     * UI. It then fetches offers on the thread pool. Rendering happens in onCustomAdLoaded, and
     * the container becomes visible only in onCustomAdImpression.
     */
    void loadCustomAd(String categoryId){
        customAd = new OfferLoader(HomePage.this, categoryId);
        customAd.setListener(new CustomAdListener() {
            @Override
            public void onCustomAdLoaded(String categoryId) {
                try {
                    // A load callback without an offer leaves the container empty. Exceptions from
                    // the view code are printed rather than propagated.
                    if (customAd != null && customAd.offer != null) {
                        LayoutInflater inflater = LayoutInflater.from(HomePage.this);
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativexml, adContainer, false);
                        adContainer.addView(nativeAdView);

                        // Create native UI using the ad metadata.
                        ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                        ImageView nativeAdMedia = (ImageView) nativeAdView.findViewById(R.id.native_ad_media);
                        ProgressBar progressBar = (ProgressBar) nativeAdView.findViewById(R.id.progress);
                        // The progress bar is hidden at once, and the offer loader fills the icon
                        // and media views with their images.
                        progressBar.setVisibility(View.GONE);
                        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                        // Set the Text.
                        nativeAdCallToAction.setText(customAd.offer.callToAction);
                        nativeAdTitle.setText(customAd.offer.title);
                        nativeAdBody.setText(customAd.offer.description);
                        customAd.loadSmallImage(customAd.offer.iconUrl, nativeAdIcon);
                        customAd.loadLargeImage(customAd.offer.imageUrl, nativeAdMedia);
                        // Click handling for the call-to-action button is delegated to the offer
                        // loader.
                        customAd.bindButton(nativeAdCallToAction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCustomAdImpression(String categoryId) {

                try {

                    // Visibility is set here rather than on load, so the container appears only
                    // once an impression is reported.
                    adContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImagesLoaded(String categoryId) {

            }

            @Override
            public void onCustomAdClicked(String categoryId) {

            }

            @Override
            public void onBackWithoutClick(String categoryId) {

            }

            @Override
            public void onAppInstallCall(String categoryId) {

            }
        });
        // The thread pool executor lets the fetch run alongside other AsyncTasks rather than
        // queuing behind them on the serial default executor.
        new LoadCustomAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs fetchOffers off the main thread. Results reach the UI only through the listener set in
     * loadCustomAd, and the task returns nothing.
     */
    private class LoadCustomAdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (customAd != null) {
                    customAd.fetchOffers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
    /**
     * The local adContainer shadows the field, so the banner goes into banner_container and not
     * into the native ad container adview.
     */
    void loadBannerAd() {

        bannerAd = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no break after finish: the home case goes on to return super's result, so the
        // up arrow closes this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        // Destroys each ad object that was created and dismisses the progress dialog, so no window
        // outlives the activity. The null checks cover loads that never started.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd!= null) {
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

    /**
     * Creates and loads a new interstitial, which the button paths show only when isAdLoaded is
     * true. Both load outcomes close the progress dialog from onCreate and may open RateActivity.
     */
    private void loadInterstitialAd() {
        interstitialAd= new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Starts loading a fresh interstitial before navigating, so the next click can
                // show one. A used interstitial is not shown again, so it is destroyed.
                interstitialAd.destroy();
                loadInterstitialAd();
                // pending_destination is not cleared, so a later dismissal without a new click
                // routes to the same screen.
                if(pending_destination==1){
                    Intent intent= new Intent(HomePage.this, AllMP3Activity.class);
                    intent.putExtra("from","ringtonemaker");
                    startActivity(intent);
                }else if(pending_destination==2){
                    Intent intent= new Intent(HomePage.this, MyMusic.class);
                    intent.putExtra("from","s1");
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // ratedisplay is cleared before RateActivity is launched, so the prompt appears
                // once each time the flag is set to true. RateActivity is started with request
                // code 2.
                if(pref.getBoolean("ratedisplay",false)){
                    pref.edit().putBoolean("ratedisplay",false).commit();
                    Intent intent= new Intent(HomePage.this, RateActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Performs the same dismissal and rate prompt as onError, so either outcome
                // unblocks the screen. This also runs after each reload started on dismissal, when
                // the dialog is already gone.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(pref.getBoolean("ratedisplay",false)){
                    pref.edit().putBoolean("ratedisplay",false).commit();
                    Intent intent= new Intent(HomePage.this, RateActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // pref must be assigned before loadInterstitialAd, whose callbacks read it.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));
        Spannable span = new SpannableString("Ringtone Maker");
        // FontType spans the whole title with the asset typeface, from 0 to 14 for the 14
        // characters of "Ringtone Maker".
        span.setSpan(new FontType("", typeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = this.getSupportActionBar();
        actionBar.setTitle(span);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ringtoneMakerButton= (Button)findViewById(R.id.ringtonemaker);
        allRingtonesButton=(Button) findViewById(R.id.allringtones);

        ringtoneMakerButton.setTypeface(typeface);
        allRingtonesButton.setTypeface(typeface);

        // adContainer must be assigned before loadNativeAd, because both the native and custom ad
        // callbacks add views to it.
        adContainer=(LinearLayout)findViewById(R.id.adview);

        loadNativeAd();


        ringtoneMakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is stored before either branch, so the permission result and the
                // interstitial dismissal navigate to the same place.
                pending_destination=1;
                if(ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    // Resetting the counter lets every click send a new request.
                    permission_ask_count=0;
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }else {
                    // With the permission already held, a ready interstitial takes over navigation
                    // through its dismiss callback; otherwise AllMP3Activity opens directly.
                    if(interstitialAd!=null&& interstitialAd.isAdLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent intent= new Intent(HomePage.this, AllMP3Activity.class);
                        intent.putExtra("from","ringtonemaker");
                        startActivity(intent);
                    }
                }



            }
        });
        allRingtonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the first button with destination 2, request code 2, and MyMusic tagged
                // "s1".
                pending_destination=2;
                if(ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    permission_ask_count=0;
                    requestPermission(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }else {
                    if(interstitialAd!=null&& interstitialAd.isAdLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent intent= new Intent(HomePage.this, MyMusic.class);
                        intent.putExtra("from","s1");
                        startActivity(intent);
                    }
                }


            }
        });

        loadBannerAd();
        try {
            // The non-cancelable dialog blocks the screen until the interstitial listener
            // dismisses it on load or error. A failure while creating it is only printed.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last, after the dialog exists, so the listener's dismiss call finds it.
        loadInterstitialAd();
    }
}
