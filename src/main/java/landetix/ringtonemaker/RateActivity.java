/*
 * Shows a two-button prompt without a title bar. Rate opens this package's store listing and
 * closes the prompt; Later only closes it. The store intent is wrapped in a try block, so a device
 * with no app for market links still closes the prompt instead of crashing, and the error is only
 * logged.
 */
package landetix.ringtonemaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

/**
 * Untitled dialog-style screen that asks the user to rate the app on its store page.
 */
public class RateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate);
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
