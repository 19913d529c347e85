/*
 * Previews one audio file before editing. It shows the title, artist, album art and length passed
 * as intent extras, plays and pauses the file, and sends the user to RingtoneEditActivity through
 * Proceed. onCreate prepares a MediaPlayer on the path extra, restores a saved position, shows a
 * dialog that cannot be cancelled and stays until the interstitial ad loads or fails, and starts
 * loading a native ad into adContainer. The play button's selected state mirrors playback, and
 * progressUpdater refreshes the elapsed time once a second while the player runs. Proceed shows
 * the loaded interstitial and opens the editor when it is dismissed, or opens the editor directly
 * when no ad is ready.
 */
package landetix.ringtonemaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewMP3 extends AppCompatActivity {
    ProgressDialog progressDialog;

    private ActionBar actionBar;
    private Typeface typeface;
    private View mainView;
    private ImageView albumArt;
    private TextView albumName;
    private TextView artistName;
    private ImageView playButton;
    private Button proceedButton;
    private TextView durationText;
    private TextView durationEndText;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private AdChoicesView adChoicesView;
    private NativeAd nativeAd;
    private MediaPlayer mediaPlayer;
    /**
     * Created in onCreate on the main thread, so progressUpdater's text updates run there.
     */
    private Handler handler;
    public InterstitialAd interstitialAd;
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
           finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses rather than releasing, so the position is kept. Playback resumes only from a
            // new tap, and the button is unselected to match.
            playButton.setSelected(false);
            if(mediaPlayer!=null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves both the player position and the shown time text. onCreate restores them only
            // when playtime is present in the bundle.
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime",durationText.getText().toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // If the player is already null, the exception is caught and the interstitial is still
            // destroyed. An unprepared player cannot stop, but it is still released.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Each ad and the dialog are released only if they were created, and all before
        // super.onDestroy.
        if (interstitialAd != null) {
            interstitialAd.destroy();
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
     * Splits milliseconds into whole hours, minutes and seconds, drops any remainder, and shows
     * hours only when there is at least one. Example: 3723500 gives 1 hour with 123500 left, then
     * 2 minutes with 3500 left, then 3 seconds, so 01:02:03. 65000 gives 01:05.
     */
    static String formatTime(int millis) {
        String output;
        int hours = millis  / 3600000;
        millis -= 3600000 * hours;
        int minutes = millis  / 60000;
        millis -= 60000 * minutes;
        int seconds = millis / 1000;
        output = hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        return output;
    }
    /**
     * Requests a native ad. Nothing appears until onAdLoaded fills adContainer, and a load error
     * leaves the container as it was.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "NATIVE_AD_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {


            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any earlier view registration before the views are inflated and
                // registered again below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                adContainer.setVisibility(View.VISIBLE);
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(PreviewMP3.this);
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                adContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);

                // Setting the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());

                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Add adChoices icon
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(PreviewMP3.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the call-to-action button and the icon as clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);
                // The whole container is registered, but only the button and the icon take clicks.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }
    /**
     * Creates a new interstitial in the field and starts loading it. Both the load callback and
     * the error callback dismiss the progress dialog, so the screen stays blocked only until the
     * first outcome.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "INTERSTITIAL_AD_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad failed to load.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The shown ad is destroyed and the next one requested before the editor opens,
                // so a later Proceed can show one again.
                interstitialAd.destroy();
                loadInterstitialAd();
                // Builds the same editor intent that Proceed uses when no ad is ready, with the
                // path extra as the ACTION_EDIT data URI.
                Intent intentedit = new Intent(Intent.ACTION_EDIT, Uri.parse(getIntent().getStringExtra("path")));
                intentedit.setClassName("landetix.ringtonemaker", "landetix.ringtonemaker.RingtoneEditActivity");
                startActivity(intentedit);
            }

        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_mp3);
        // The font asset name comes from a string resource, and the same typeface styles the title
        // and the Proceed button.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Music Preview");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        mainView = findViewById(R.id.mainview);
        albumArt = (ImageView) mainView.findViewById(R.id.icon);
        albumName = (TextView) mainView.findViewById(R.id.albumname);
        artistName = (TextView) mainView.findViewById(R.id.artistname);
        playButton = (ImageView) mainView.findViewById(R.id.playimg);
        durationText = (TextView) mainView.findViewById(R.id.duration);
        durationEndText = (TextView) mainView.findViewById(R.id.durationend);
        adContainer = (LinearLayout) findViewById(R.id.adview);
        // The native ad loads alongside the rest of setup, and its callback fills adContainer
        // later.
        loadNativeAd();
        proceedButton = (Button) findViewById(R.id.proceed);
        proceedButton.setTypeface(typeface);
        proceedButton.setText("Proceed");
        handler=new Handler();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // If preparing fails, the player is left unprepared, so the user is told and play is
            // turned off.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            mediaPlayer.prepare();
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(PreviewMP3.this, "Sorry, this file cannot be played", Toast.LENGTH_SHORT).show();
            playButton.setEnabled(false);
        }
        try {
            // The listener is set even if preparing failed. On completion the button is
            // unselected, so the next tap starts playback again from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        playButton.setSelected(false);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // Glide loads the albumuri extra, center-cropped into the view. The try only catches
            // errors thrown while the request is being started.
            Glide.with(PreviewMP3.this).load(getIntent().getStringExtra("albumuri")).apply(new RequestOptions().centerCrop()).into(albumArt);
        }catch(Exception e){
            e.printStackTrace();
        }
        albumName.setText(getIntent().getStringExtra("titlename"));
        artistName.setText(getIntent().getStringExtra("artist"));
        // After a recreation, the saved text and position are restored; otherwise the elapsed time
        // starts at formatTime(0), which is 00:00.
        if(savedInstanceState!=null && savedInstanceState.getString("playtime")!=null) {
            durationText.setText(savedInstanceState.getString("playtime"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
        }else{
            durationText.setText(formatTime(0));
        }
        // The duration extra must be a decimal string of milliseconds, such as 65000, which shows
        // as 01:05. A null or non-numeric value makes parseInt throw here.
        durationEndText.setText(formatTime(Integer.parseInt(getIntent().getStringExtra("duration"))));
        durationEndText.setVisibility(View.VISIBLE);
        try {
            progressDialog = new ProgressDialog(PreviewMP3.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            // The dialog is shown before the interstitial is requested, and only the ad callbacks
            // or onDestroy dismiss it.
            progressDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
        loadInterstitialAd();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recreates and prepares the player whenever the field is null; a failure is
                // logged and start below still runs.
                if(mediaPlayer==null){
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // The selected state stands for playing. Unselected starts playback and schedules
                // the first time update one second later; selected pauses.
                if(!playButton.isSelected()){
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 1000);
                    playButton.setSelected(true);
                }
                else {
                    try{
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    playButton.setSelected(false);
                }
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Proceed shows the interstitial only when it has finished loading. Otherwise the
                // editor opens at once, and onInterstitialDismissed opens it after the ad.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intentedit = new Intent(Intent.ACTION_EDIT, Uri.parse(getIntent().getStringExtra("path")));
                    intentedit.setClassName("landetix.ringtonemaker", "landetix.ringtonemaker.RingtoneEditActivity");
                    startActivity(intentedit);
                }
            }
        });

    }
    /**
     * Shows the current position, then reposts itself every 1000 ms only while the player is
     * playing. It therefore stops by itself after a pause or completion, and a tap on play starts
     * it again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                if (durationText != null) {
                    durationText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(progressUpdater, 1000);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
