/*
 * Reads the chosen file with Mp3Cutter and maps between marker pixels and milliseconds so the user
 * can drag a start and an end over the track. Play runs a MediaPlayer from the start marker and
 * polls it every 50 ms so it stops at the end marker. Save writes the marked frames to a file and
 * registers it as a ringtone in the media store. It stores the returned content URI under the
 * file's path in shared preferences and sets the rate flag before showing Alert.
 */
package landetix.ringtonemaker;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Opens the MP3 named by the intent data, lets the user mark a part of it between two markers,
 * plays that part and saves it as a ringtone in the folder that MyMusic lists.
 */
public class RingtoneEditActivity extends AppCompatActivity implements ArrowView.ArrowListener {

    private File file;
    private Mp3Cutter mp3;
    /**
     * moveMarker keeps 0 <= startMs <= endMs <= durationMs after every change.
     */
    private int durationMs, startMs, endMs;
    private View track;
    private ArrowView startMarker, endMarker;
    private android.widget.TextView startTimeView, endTimeView;
    private EditText nameField;
    private Button playButton;
    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler();
    // Where the finger went down, and where the dragged marker stood then.
    private float touchStartX;
    private int touchStartMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));
        SpannableString s = new SpannableString("Ringtone Editor");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        // The callers hand the file's path as the intent data.
        file = new File(getIntent().getDataString());
        try {
            // A file with no frames also throws here, so the editor closes instead of opening with
            // a zero length, which the pixel maths would divide by.
            mp3 = new Mp3Cutter(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "This file can't be read as MP3", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        durationMs = mp3.getDurationMs();
        // The start defaults to 0 and the end to the full length, so saving without moving a
        // marker copies every frame.
        endMs = durationMs;

        ((android.widget.TextView) findViewById(R.id.songname)).setText(file.getName());
        ((android.widget.TextView) findViewById(R.id.songlength)).setText(PreviewMP3.formatTime(durationMs));
        track = findViewById(R.id.track);
        startMarker = (ArrowView) findViewById(R.id.startmarker);
        endMarker = (ArrowView) findViewById(R.id.endmarker);
        startTimeView = (android.widget.TextView) findViewById(R.id.starttime);
        endTimeView = (android.widget.TextView) findViewById(R.id.endtime);
        nameField = (EditText) findViewById(R.id.ringtonename);
        playButton = (Button) findViewById(R.id.play);
        startMarker.setListener(this);
        endMarker.setListener(this);

        String name = file.getName();
        // Only a dot after the first character counts as an extension: "song.mp3" becomes "song",
        // while ".mp3" stays whole.
        nameField.setText(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        // Also fills both time labels and places both markers, not just the start marker.
        moveMarker(startMarker, 0);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    stopPlaying();
                } else {
                    play();
                }
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Alert's cancel closes the editor too.
        if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Pixels of the track that stand for the whole length: the markers' left edges run across
     * them.
     */
    private float trackSpan() {
        // Markers are placed by their left edge, so the usable span is the track width minus one
        // marker width. The floor of 1 avoids dividing by zero before layout, when both widths are
        // 0.
        return Math.max(track.getWidth() - startMarker.getWidth(), 1);
    }

    private int millisForPixels(float pixels) {
        // With 60000 ms over a 600-pixel span, a 15-pixel drag is 1500 ms.
        return Math.round(pixels * durationMs / trackSpan());
    }

    /**
     * Moves a marker to the given time, kept between the track's start and the other marker, or
     * between the other marker and the track's end.
     */
    private void moveMarker(ArrowView marker, int millis) {
        if (marker == startMarker) {
            // Clamping the start to [0, endMs] and the end to [startMs, durationMs] lets the
            // markers meet but never cross. Dragging the start to 70000 with endMs 50000 leaves it
            // at 50000.
            startMs = Math.max(0, Math.min(millis, endMs));
        } else {
            endMs = Math.max(startMs, Math.min(millis, durationMs));
        }
        startTimeView.setText(PreviewMP3.formatTime(startMs));
        endTimeView.setText(PreviewMP3.formatTime(endMs));
        placeMarkers();
    }

    private void placeMarkers() {
        // The inverse of millisForPixels: 1500 ms of 60000 over 600 px places the marker 15 px in.
        startMarker.setTranslationX(startMs * trackSpan() / durationMs);
        endMarker.setTranslationX(endMs * trackSpan() / durationMs);
    }

    private int markerMillis(ArrowView marker) {
        return marker == startMarker ? startMs : endMs;
    }

    @Override
    public void onFocused(ArrowView arrowView) {
    }

    @Override
    public void onRedraw() {
        // The track's width is known only once it is laid out.
        placeMarkers();
    }

    @Override
    public void onTouchPressed(ArrowView arrowView, float rawX) {
        touchStartX = rawX;
        // Drags are measured from the press, not from the last move, so rounding does not build up
        // over a long drag.
        touchStartMs = markerMillis(arrowView);
    }

    @Override
    public void onTouchMoved(ArrowView arrowView, float rawX) {
        // A clamp does not reset touchStartMs. After running into a limit, the marker moves again
        // only once the finger comes back to where the limit was hit.
        moveMarker(arrowView, touchStartMs + millisForPixels(rawX - touchStartX));
    }

    @Override
    public void onTouchReleased(ArrowView arrowView) {
    }

    @Override
    public void onKeyLeft(ArrowView arrowView, int speed) {
        // speed is treated as a pixel count and converted as a drag would be. One key step moves
        // the marker as far as a drag of that many pixels.
        moveMarker(arrowView, markerMillis(arrowView) - millisForPixels(speed));
    }

    @Override
    public void onKeyRight(ArrowView arrowView, int speed) {
        moveMarker(arrowView, markerMillis(arrowView) + millisForPixels(speed));
    }

    @Override
    public void onKeyConfirm(ArrowView arrowView) {
    }

    @Override
    public void onKeyReleased() {
    }

    /**
     * Plays the marked part, from the start marker; playbackWatcher stops it at the end marker.
     */
    private void play() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(file));
            mediaPlayer.prepare();
            // prepare is synchronous, so the seek can follow at once. The player would run to the
            // end of the file; only playbackWatcher enforces endMs.
            mediaPlayer.seekTo(startMs);
            mediaPlayer.start();
            playButton.setText("Stop");
            handler.post(playbackWatcher);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases any half-built player and resets the button, so the next tap starts over.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        // The watcher is removed first so it never runs against a released player.
        handler.removeCallbacks(playbackWatcher);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setText("Play");
    }

    private Runnable playbackWatcher = new Runnable() {
        public void run() {
            // Also stops when playback ends on its own before endMs.
            if (!mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() >= endMs) {
                stopPlaying();
            } else {
                // Checked every 50 ms, so playback can run past endMs by up to that much.
                handler.postDelayed(playbackWatcher, 50);
            }
        }
    };

    /**
     * Writes the marked part to the Ringtones folder, registers it with the media store as a
     * ringtone and keeps its content URI under the saved file's path for MyMusic.
     */
    private void save() {
        String name = nameField.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Ringtone Maker/Ringtones");
        // A name that already exists there is overwritten, because FileOutputStream truncates the
        // file.
        File out = new File(folder, name + ".mp3");
        try {
            // The result of mkdirs is not checked; a folder that still does not exist surfaces as
            // the IOException from save.
            folder.mkdirs();
            mp3.save(out, startMs, endMs);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // DATA points the media store at the file on disk, and IS_RINGTONE lists it among the
        // ringtones.
        values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
        try {
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // The file's path is the key, so MyMusic can look up the URI for a file it lists.
                // A failed insert simply leaves no entry.
                preferences.putString(out.getAbsolutePath(), uri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commits the URI and the flag together. HomePage shows the rate screen once while the
        // flag is set.
        preferences.putBoolean("ratedisplay", true).commit();
        Intent alert = new Intent(this, Alert.class);
        alert.putExtra("alert", "Ringtone saved as " + out.getName());
        // Request code 1. onActivityResult closes the editor when Alert returns result 2.
        startActivityForResult(alert, 1);
    }
}
