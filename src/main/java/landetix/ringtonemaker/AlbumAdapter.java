/*
 * Binds the media store's songs to list rows and routes a tap either through the activity's
 * interstitial or straight to PreviewMP3. A tap first stores its song in tappedSong, because
 * openPreview takes no argument and reads that field. The same method serves both routes: it runs
 * at once from the click when no ad is ready, and from the activity later when one was shown. Only
 * the latest tap counts, since each one overwrites the field.
 */
package landetix.ringtonemaker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A row per song, with its title and artist. A tap opens the song in PreviewMP3, after the
 * activity's interstitial when one is loaded.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.SongHolder> {

    private final ArrayList<Song> songs;
    private final AllMP3Activity activity;
    /**
     * Last song tapped. It outlives the click so the preview can still be opened after the ad, and
     * a second tap before then replaces it.
     */
    private Song tappedSong;

    public AlbumAdapter(ArrayList<Song> songs, AllMP3Activity activity) {
        this.songs = songs;
        this.activity = activity;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it, which the RecyclerView does itself.
        return new SongHolder(LayoutInflater.from(activity).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        final Song song = songs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the ad is shown, since the path taken after the ad has only this
                // field to know which song to open.
                tappedSong = song;
                // With an interstitial loaded, the activity opens the preview when it is dismissed.
                if (activity.interstitialAd != null && activity.interstitialAd.isAdLoaded()) {
                    activity.interstitialAd.show();
                } else {
                    openPreview();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Starts PreviewMP3 for the song tapped last.
     */
    public void openPreview() {
        // Null only until the first row is tapped, so a call before that opens nothing.
        if (tappedSong == null) {
            return;
        }
        Intent intent = new Intent(activity, PreviewMP3.class);
        // These keys must match what PreviewMP3 reads. Duration and album art are passed as the
        // strings Song holds.
        intent.putExtra("path", tappedSong.getPath());
        intent.putExtra("titlename", tappedSong.getTitle());
        intent.putExtra("artist", tappedSong.getArtist());
        intent.putExtra("albumuri", tappedSong.getAlbumArt());
        intent.putExtra("duration", tappedSong.getDuration());
        activity.startActivity(intent);
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final android.widget.TextView titleView, artistView;

        SongHolder(View itemView) {
            super(itemView);
            titleView = (android.widget.TextView) itemView.findViewById(R.id.title);
            artistView = (android.widget.TextView) itemView.findViewById(R.id.artist);
        }
    }
}
