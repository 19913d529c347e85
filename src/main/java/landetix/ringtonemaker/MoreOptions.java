/*
 * Shows four text options for one file and hands the choice back to the screen that opened it.
 * Each option puts an action id (1 play, 3 delete, 4 cut, 5 set as ringtone) into the launching
 * intent, copies forward the extras that action needs, sets result code 1 and finishes. The
 * incoming intent is reused as the result, so every extra it arrived with also travels back.
 * MyMusic's onActivityResult reads these same ids.
 */
package landetix.ringtonemaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MoreOptions extends AppCompatActivity implements View.OnClickListener{
    TextView playView,deleteView,cutterView,setRingtoneView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or AppCompat throws when
        // the window is already built.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_options);
        playView=(TextView)findViewById(R.id.play);
        deleteView=(TextView)findViewById(R.id.delete);
        cutterView=(TextView)findViewById(R.id.cutter);
        setRingtoneView=(TextView)findViewById(R.id.setringtone);
        playView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cutterView.setOnClickListener(this);
        setRingtoneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.play){
            // Play only reacts when a non-empty displayname extra came in; otherwise the tap does
            // nothing and this screen stays open.
            if(getIntent().hasExtra("displayname")&& getIntent().getStringExtra("displayname")!=null&&getIntent().getStringExtra("displayname").length()>0){
                Intent addIntent = getIntent();
                addIntent.putExtra("id", 1);
                addIntent.putExtra("displayname",getIntent().getStringExtra("displayname"));
                setResult(1, addIntent);
                MoreOptions.this.finish();
            }

        }
        else if(v.getId()==R.id.delete){
            // Delete and set-ringtone send both filepath and filename, while cut sends only
            // filepath; the values are copied as they are, even when null.
            Intent addIntent = getIntent();
            addIntent.putExtra("id", 3);
            addIntent.putExtra("filepath",getIntent().getStringExtra("filepath"));
            addIntent.putExtra("filename",getIntent().getStringExtra("filename"));
            setResult(1, addIntent);
            MoreOptions.this.finish();

        }
        else if(v.getId()==R.id.cutter){
            Intent addIntent = getIntent();
            addIntent.putExtra("id", 4);
            addIntent.putExtra("filepath",getIntent().getStringExtra("filepath"));
            setResult(1, addIntent);
            MoreOptions.this.finish();

        }
        else if(v.getId()==R.id.setringtone){
            Intent addIntent = getIntent();
            addIntent.putExtra("id", 5);
            addIntent.putExtra("filepath",getIntent().getStringExtra("filepath"));
            addIntent.putExtra("filename",getIntent().getStringExtra("filename"));
            setResult(1, addIntent);
            MoreOptions.this.finish();

        }
    }
}
