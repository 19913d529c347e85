/*
 * Lists the files saved in the Ringtone Maker/Ringtones folder on external storage and carries out
 * the option chosen for one of them. onCreate shows a blocking progress dialog and reads the
 * folder on a pool thread through InitialLoadTask, which then builds the adapter over filePaths.
 * Each later onResume rebuilds that same list on the main thread through ReloadTask.
 * onActivityResult takes result code 1 with the action ids that MoreOptions returns: 1 plays a
 * file, 3 deletes it, 4 opens RingtoneEditActivity on it, and 5 sets it as the phone ringtone. The
 * default shared preferences map each file path to a URI string, which is read when setting the
 * ringtone and removed on delete.
 */
package landetix.ringtonemaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MyMusic extends AppCompatActivity {
    ActionBar actionBar;
    Typeface typeface;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    FileListAdapter adapter;
    /**
     * The initial load adds to this list or sets it to null when the folder is empty; refresh
     * empties and refills it in place, and delete removes entries from it.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    ProgressDialog progressDialog;
    File[] mediaFiles;
    int editCount=0;
    /**
     * Keyed by absolute file path; each value is the URI string that action 5 sets as the
     * ringtone.
     */
    SharedPreferences preferences;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // There is no reload on the first resume, because the adapter exists only after
            // InitialLoadTask has found files; coming back from the editor or another screen is
            // what triggers ReloadTask.
            if(adapter!=null) {
                new ReloadTask().execute();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Stops playback started by action 1 when the screen leaves the foreground, and clears
            // the field so the next pause skips it.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=null;
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_music);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));
        SpannableString s = new SpannableString("Created Ringtones");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        preferences= PreferenceManager.getDefaultSharedPreferences(MyMusic.this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        progressDialog = new ProgressDialog(MyMusic.this);
        // The dialog cannot be cancelled, so the list stays blocked until showResults dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        (new InitialLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the media scanner to rescan one path, so that after a delete the media store can drop
     * the file's entry. The completion callback is empty, so callers do not wait for the scan.
     */
    void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(MyMusic.this,
                new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path2, Uri uri) {


                    }
                });
    }

    /**
     * Empties filePaths and refills it from a fresh listing while keeping the same list object,
     * and skips subdirectories. Example: a folder with a.mp3, b.mp3 and one subfolder gives two
     * absolute paths, in the order File.listFiles returns them.
     */
    ArrayList<String> refreshFilePaths(){
        try {
            if (filePaths != null && filePaths.size() > 0)
                filePaths.removeAll(filePaths);
        }catch(Exception e){
            e.printStackTrace();
        }
        // The from extra must be present. When it is anything other than s1, the folder is not
        // listed again and the previous mediaFiles array is used.
        if (getIntent().getStringExtra("from").equalsIgnoreCase("s1")) {
            mediaFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Ringtone Maker/Ringtones").listFiles();
        }
        // An empty folder leaves the emptied list, which the adapter still shows, so later reloads
        // refill it. A missing folder makes listFiles return null; the exception this causes is
        // caught by the calling task.
        if (mediaFiles.length == 0) {
            filePaths.clear();
        } else {
            for (int i = 0; i < mediaFiles.length; i++) {
                if (!mediaFiles[i].isDirectory()) {
                    filePaths.add(mediaFiles[i].getAbsolutePath());
                }
            }
        }
        return filePaths;
    }
    /**
     * Runs on the InitialLoadTask thread. Entries are added to whatever filePaths already holds,
     * without clearing it first. An empty folder returns null, which showResults treats the same
     * as no files.
     */
    ArrayList<String> loadFilePaths(){
        if (getIntent().getStringExtra("from").equalsIgnoreCase("s1")) {
            mediaFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Ringtone Maker/Ringtones").listFiles();
        }
        if (mediaFiles.length == 0) {
            filePaths=null;
        } else {
            for (int i = 0; i < mediaFiles.length; i++) {
                if (!mediaFiles[i].isDirectory()) {
                    filePaths.add(mediaFiles[i].getAbsolutePath());
                }
            }
        }
        return filePaths;
    }
    /**
     * Only result code 1 with data is handled. The id extra picks the action and defaults to 0,
     * which matches no branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1) {
            if (data != null) {
                if (data.getIntExtra("id", 0)==1) {
                    try {
                        String displayname=data.getStringExtra("displayname");
                        // A new player is made for each play request and kept in mediaPlayer so
                        // onPause can stop it. The displayname extra is used as the file path.
                        // prepare blocks until the player is ready, so start can follow at once,
                        // and any failure here is only logged.
                        mediaPlayer = new MediaPlayer();
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(displayname)));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else if (data.getIntExtra("id", 0)==3) {

                    try {
                        File file = new File(data.getStringExtra("filepath"));
                        // A file that stays is an error, and its entry is kept.
                        if (!file.delete() && file.exists()) {
                            throw new IOException("Not deleted: " + file);
                        }
                        // Removes every entry equal to the deleted path, duplicates included.
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        Iterator<String> i = filePaths.iterator();
                        while (i.hasNext()) {
                            String str = i.next();
                            if (str.equals(data.getStringExtra("filepath"))) {
                                i.remove();
                            }
                        }
                        // onActivityResult already runs on the main thread, so this runnable runs
                        // immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        try {
                            // Drops the stored URI for this path, so a later ringtone request
                            // finds no entry for it. commit writes synchronously.
                            preferences.edit().remove(data.getStringExtra("filepath")).commit();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        try {
                            String path = data.getStringExtra("filepath");
                            scanMediaFile(path);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        Toast.makeText(MyMusic.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyMusic.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(data.getIntExtra("id", 0)==4){
                    try {
                        String filepath = data.getStringExtra("filepath");// path to your audio file.
                        // The editor gets the path as the ACTION_EDIT data URI and is reached by
                        // explicit class name, the same way PreviewMP3 opens it.
                        Intent intentedit = new Intent(Intent.ACTION_EDIT, Uri.parse(filepath));
                        intentedit.setClassName("landetix.ringtonemaker", "landetix.ringtonemaker.RingtoneEditActivity");
                        startActivity(intentedit);
                        editCount=editCount+1;
                    }catch(Exception e){
                        e.printStackTrace();

                    }
                }
                else if(data.getIntExtra("id", 0)==5){
                    String filePath=data.getStringExtra("filepath");
                    Log.i(getClass().getSimpleName(),"FilePath: "+filePath);
                    // From Android M on, writing system settings needs the user's grant. Without
                    // it, the write-settings screen for this package opens with request code 200,
                    // and the ringtone is not set on this tap.
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        boolean permission = Settings.System.canWrite(getApplicationContext());
                        if (permission) {
                            try {
                                // The URI is looked up in preferences by file path. With no entry,
                                // the string NA is parsed instead, and any exception from setting
                                // it is only logged.
                                RingtoneManager.setActualDefaultRingtoneUri(MyMusic.this, RingtoneManager.TYPE_RINGTONE, Uri.parse(preferences.getString(filePath,"NA")));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 200);
                        }
                    }else{
                        try {
                            RingtoneManager.setActualDefaultRingtoneUri(MyMusic.this, RingtoneManager.TYPE_RINGTONE , Uri.parse(preferences.getString(filePath,"NA")));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the folder off the main thread. Back on the main thread it dismisses the dialog, then
     * either attaches a new adapter or shows a toast.
     */
    class InitialLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(
                Void... unused) {
            try {
                filePaths=loadFilePaths();
            }catch(Exception e){
                e.printStackTrace();
                // Any failure, such as a null listing, ends as a null list, so showResults takes
                // the no-files path.
                filePaths=null;
            }
            return (null);
        }

        protected void onPostExecute(Void unused) {
            showResults(unused);
        }

        protected void showResults(Void unused) {
            super.onPostExecute(unused);
            try {
                progressDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            // An adapter is made only when there is at least one file. With no files the adapter
            // stays null, so onResume never reloads this screen.
            if (filePaths != null && filePaths.size() > 0) {
                adapter = new FileListAdapter(filePaths, MyMusic.this);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(MyMusic.this, "No Saved Files",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Rebuilds the list and then notifies the adapter that already exists, rather than making a new
     * one. Both happen on the main thread, where the list is read.
     */
    class ReloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(
                Void... unused) {
            return (null);
        }

        protected void onPostExecute(Void unused) {
            refreshAdapter(unused);
        }

        protected void refreshAdapter(Void unused) {
            super.onPostExecute(unused);
            try {
                filePaths=refreshFilePaths();
            }catch(Exception e){
                e.printStackTrace();
                // A failed refresh leaves the field null, but the notify below still runs in its
                // own try.
                filePaths=null;
            }
            try {
                adapter.notifyDataSetChanged();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

}
