/*
 * Lists saved files by name and, on a tap, opens MoreOptions for a result, so the choice made
 * there comes back to the MyMusic that owns the list. Each row sends the full path twice, as
 * displayname and filepath, and its bare name as filename. Request code 1 is the code MyMusic's
 * result handler receives back.
 */
package landetix.ringtonemaker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * A row per saved file, with its name. A tap opens MoreOptions, whose choice comes back to
 * MyMusic.onActivityResult.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {

    /**
     * Full paths in display order. A row's position indexes straight into this list, so the list
     * must not change without the adapter being told.
     */
    private final ArrayList<String> filePaths;
    private final MyMusic activity;

    public FileListAdapter(ArrayList<String> filePaths, MyMusic activity) {
        this.filePaths = filePaths;
        this.activity = activity;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final String path = filePaths.get(position);
        // getName keeps only the part after the last separator, so /x/Ringtones/a.mp3 shows as
        // a.mp3.
        final String name = new File(path).getName();
        holder.nameView.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MoreOptions.class);
                // MyMusic plays "displayname" as a path.
                intent.putExtra("displayname", path);
                intent.putExtra("filepath", path);
                intent.putExtra("filename", name);
                // A result is needed, not just a start, so MyMusic can act on what the user picked
                // in MoreOptions.
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final android.widget.TextView nameView;

        FileHolder(View itemView) {
            super(itemView);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.filename);
        }
    }
}
