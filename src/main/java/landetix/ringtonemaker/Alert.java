package landetix.ringtonemaker;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Untitled dialog-style screen that shows the "alert" extra and closes only through its cancel
 * button.
 */
public class Alert extends AppCompatActivity {

    Button cancelButton;
    TextView successView;
    Typeface typeface;

    @Override
    public void onBackPressed() {
        // back press is ignored, the dialog closes only through the cancel button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.alert);
        // Touching outside must not close the dialog, so result code 2 is set only on cancel.
        setFinishOnTouchOutside(false);

        //initialize views
        cancelButton = (Button) this.findViewById(R.id.cancel);
        successView = (TextView) this.findViewById(R.id.success);

        //get the typeface for the cancel button
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));

        //get the message text extra from intent
        successView.setText(this.getIntent().getStringExtra("alert"));
        cancelButton.setTypeface(typeface);

        //on cancel button clicked, close with result code 2
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert.this.setResult(2);
                Alert.this.finish();
            }
        });

    }

}
