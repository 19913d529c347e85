/*
 * Lists every audio entry of the external media store in a RecyclerView, with a native ad above
 * the list and an interstitial ad loading in the background. onCreate sets the title, starts the
 * native ad and shows a progress dialog that cannot be cancelled. It then starts the interstitial
 * and runs LoadSongsTask on the thread pool. The task fills the shared songs list off the main
 * thread and hands it to AlbumAdapter in onPostExecute. The progress dialog is dismissed by the
 * interstitial's load or error callback, not by the song task, so the list stays behind it until
 * the ad request settles. Dismissing the interstitial asks for a new one and calls
 * adapter.openPreview().
 */
package landetix.ringtonemaker;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AllMP3Activity extends AppCompatActivity {


    public InterstitialAd interstitialAd;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager; //layout manager for the recycler view
    private ArrayList<Song> songs; //array list holding all the audio entries in the phone
    private AlbumAdapter adapter; //adapter for audio files
    private ProgressDialog progressDialog;

    private Typeface typeface;
    private ActionBar actionBar;


    private LinearLayout adContainer, nativeAdView;
    private AdChoicesView adChoicesView;
    private NativeAd nativeAd;

    private SharedPreferences preferences;


    /**
     * Returns the "from" extra of the intent that started this activity, or null when the intent
     * carries no such extra.
     */
    public String getFromExtra() {
        return getIntent().getStringExtra("from");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    int counter = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The Up arrow, enabled in onCreate, closes this screen; the call still goes on to the
        // superclass and returns its result.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one native ad. Load errors are ignored, so adContainer is only made visible once an
     * ad has actually loaded.
     */
    private void loadNativeAd() {


        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // Clears any earlier view registration of this NativeAd before the views are
                    // bound again below.
                    nativeAd.unregisterView();
                }

                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(AllMP3Activity.this);
                // Inflated with attachToRoot false and then added explicitly, so the row gets
                // adContainer's layout params and is added exactly once per load.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);
                // Setting the Text
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                // Add the AdChoices icon
                if (adChoicesView == null) {
                    // The AdChoices view is created only on the first load; later loads keep the
                    // existing one and do not add it again.
                    adChoicesView = new AdChoicesView(AllMP3Activity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdIcon);


                // adContainer is the view tracked for the ad, but only the call-to-action button
                // and the icon react to clicks.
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

    @Override
    protected void onDestroy() {

        // Releases both ads. It also dismisses the dialog, because a dialog still showing when its
        // activity is destroyed leaks its window.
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

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // The shown ad is destroyed and a fresh one requested before the preview opens, so
            // the next show has an ad loading.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
                loadInterstitialAd();
                try {
                    if (adapter != null) {
                        // adapter stays null until LoadSongsTask has delivered a non-empty list,
                        // so a dismissal before that opens no preview.
                        adapter.openPreview();
                    }
                } catch (Exception ey) {
                    ey.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                try {
                    // A failed ad request also dismisses the dialog, so the song list is not left
                    // hidden when no ad is available.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ey) {
                    ey.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ey) {
                    ey.printStackTrace();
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
                // Interstitial ad displayed callback
            }
        });
        interstitialAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_mp3);


        //get the shared preferences


        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The span covers the whole title string, so the action bar draws "Select Music" in the
        // Comme_Regular asset typeface through FontType.
        SpannableString s = new SpannableString("Select Music");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);


        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();


        //initialize main ui component for the activity
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that item changes never change its own size, which lets it skip a
        // full re-layout when the content changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);


        //initialize a new array list for songs
        songs = new ArrayList<>();

        //show a progress dialog as the audio sources load

        try {
            progressDialog = new ProgressDialog(AllMP3Activity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ey) {
            ey.printStackTrace();
        }

        loadInterstitialAd();

        // Runs on the shared thread pool rather than the default serial executor, so the media
        // query does not wait behind other AsyncTasks.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    //Loads all audio entries of the external media store, sorted by title
    private class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                String[] PROJECTION_BUCKET = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.IS_ALARM,
                        MediaStore.Audio.Media.IS_MUSIC,
                        MediaStore.Audio.Media.IS_NOTIFICATION,
                        MediaStore.Audio.Media.IS_PODCAST,
                        MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.DURATION};


                // A null selection returns every audio row, sorted by the title column. The cursor
                // is null when the provider cannot be queried, and the list then stays empty.
                Cursor cursor = AllMP3Activity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null, "title");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row has its own try, so a row that fails is logged and skipped
                            // while the loop goes on. For example, a null DATA path makes
                            // getPath().substring throw, and a null ALBUM_ID makes Long.valueOf
                            // throw.
                            try {

                                Song song = new Song();
                                song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));//title
                                song.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));//display name
                                song.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))); //file path
                                song.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))); //id
                                song.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                                song.setIsAlarm(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));// is alarm
                                song.setIsMusic(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));//is music
                                song.setIsNotification(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));//is notification
                                song.setIsPodcast(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST)));//is podcast
                                song.setIsRingtone(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));//is ringtone
                                song.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                                song.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));

                                // Takes the text after the last dot, so "/Music/song.mp3" gives
                                // "mp3". A path with no dot gives lastIndexOf -1, and substring(0)
                                // then returns the whole path as the extension.
                                String ext = song.getPath().substring(song.getPath().lastIndexOf(".") + 1);
                                song.setExtension(ext);


                                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

                               // Appends the album id to the album-art base URI; an album id of 12
                               // gives ".../albumart/12".
                               final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.valueOf(song.getAlbumId()));
                                song.setAlbumArt(albumArtUri.toString());


                                // Adds to the activity's songs field from the background thread.
                                // Nothing else reads the list until onPostExecute receives this
                                // same list.
                                songs.add(song);    //add to the songs lists

                            } catch (Exception ey) {
                                ey.printStackTrace();

                            }


                        } while (cursor.moveToNext());
                    }

                    if (cursor != null) {
                        cursor.close(); //close the cursor
                    }

                }
            } catch (Exception ey) {
                ey.printStackTrace();
            }

            // The songs field is set in onCreate, so the result is never null: on any failure it
            // holds only the rows read before the failure, which may be none.
            return songs; //send all data back to the caller
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            super.onPostExecute(result);


            // With an empty list no adapter is set, so the "No music found" toast is shown and the
            // interstitial's dismiss callback has nothing to preview.
            if (result != null && result.size() > 0) {
                adapter = new AlbumAdapter(result, AllMP3Activity.this); //set adapter
                recyclerView.setAdapter(adapter);

            } else {

                try {
                    Toast.makeText(AllMP3Activity.this, "No music found", Toast.LENGTH_SHORT).show();
                } catch (Exception ey) {
                    ey.printStackTrace();
                }
            }

        }


    }


}
