/*
 * Shows a full-screen offer built entirely from intent extras. Picasso loads the icon from
 * "imageurl", and the colours and texts come from further extras when "offerName" is present. One
 * static OfferListener, shared by all instances, is told about clicks and dismissals and is given
 * the "page" extra. The download button reports a click, opens "trackingUrl" with ACTION_VIEW,
 * then reports a dismissal and finishes. The close icon and the back key each report a dismissal
 * before closing.
 */
package landetix.ringtonemaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

public class FullAd extends AppCompatActivity {

    public String errorMessage = null;


    ImageView appIconView,closeView;
    android.widget.TextView appNameView, appDescriptionView;

    Button downloadButton;

    /**
     * Static, so one listener serves every FullAd instance; it may be null, and each use checks it
     * first.
     */
    static OfferListener offerListener;

    SharedPreferences preferences;


    RelativeLayout mainLayout;






    @Override
    public void onBackPressed() {


        if(offerListener!=null){

            offerListener.onOfferDismissed(getIntent().getStringExtra("page"));

        }


        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);

        getSupportActionBar().hide();

        preferences = PreferenceManager.getDefaultSharedPreferences(FullAd.this);

        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        downloadButton = (Button) findViewById(R.id.download);
        appIconView = (ImageView) findViewById(R.id.appicon);
        appNameView = (android.widget.TextView) findViewById(R.id.appname);
        appDescriptionView = (android.widget.TextView) findViewById(R.id.appdescription);
        closeView = (ImageView) findViewById(R.id.close);





        try{


            // Without an "offerName" extra the offer views keep their layout defaults and no icon
            // is loaded.
            if(getIntent().hasExtra("offerName")){


                try{

                    Picasso.with(this).load(getIntent().getStringExtra("imageurl")).into(appIconView);

                } catch (Exception ey){
                    ey.printStackTrace();

                }


                // A missing or unparseable colour extra makes Color.parseColor throw, which stops
                // the rest of this block; the styling already applied stays.
                try{


                    mainLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("mainbackground")));
                    appNameView.setText(getIntent().getStringExtra("offerName"));
                    appNameView.setTextColor(Color.parseColor(getIntent().getStringExtra("titlebackground")));

                    appDescriptionView.setText(getIntent().getStringExtra("offerDesc"));
                    appDescriptionView.setTextColor(Color.parseColor(getIntent().getStringExtra("descbackground")));

                    downloadButton.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("buttbackground")));
                    downloadButton.setTextColor(Color.parseColor(getIntent().getStringExtra("butttextbackground")));
                    downloadButton.setText(getIntent().getStringExtra("butttext"));




                } catch (Exception ey){


                    errorMessage = null;


                    ey.printStackTrace();
                }


            }





        } catch (Exception ey){

            ey.printStackTrace();

        }


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try{

                    if(offerListener!=null){
                        // The click is reported before the link is opened, so it is counted even
                        // when opening the link fails.
                        offerListener.onOfferClicked(getIntent().getStringExtra("page"));
                    }


                    // A missing "trackingUrl", or no app able to view it, throws here; the outer
                    // catch logs it and the screen stays open without a dismissal being reported.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl")));
                    startActivity(i);


                    try{

                        if(offerListener!=null){

                            offerListener.onOfferDismissed(getIntent().getStringExtra("page"));

                        }
                        // Reached only after startActivity succeeded, so the offer closes only
                        // once its link has opened.
                        finish();

                    } catch (Exception ey){
                        ey.printStackTrace();
                    }

                } catch (Exception ey){

                    ey.printStackTrace();

                }







            }
        });


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(offerListener!=null){

                    offerListener.onOfferDismissed(getIntent().getStringExtra("page"));

                }

                finish();


            }
        });













    }
}
