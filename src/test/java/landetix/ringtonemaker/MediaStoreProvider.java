/*
 * Answers media queries from an in-memory list of rows, which tests fill either directly through
 * the rows field or through insert, so the code under test and the test read the same data. A
 * query copies the rows and, when a sort order is given, orders them by the text of that one
 * column. It then copies the projected columns into a fresh cursor. The selection and its
 * arguments are never applied, so every query returns all rows.
 */
package landetix.ringtonemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store for the tests: rows kept in a list, queried with a projection and a
 * sort column, and inserted with a new id, as the media authority does.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Package-visible so tests can add rows with ids of their own and can look up rows that insert
     * added.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, final String sortOrder) {
        // Sorting a copy keeps the order of rows unchanged, so an id given by insert still points
        // at the row's position.
        List<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            Collections.sort(sorted, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    // The sort order is used as a column name, and values are compared as strings,
                    // so numbers sort by text: "10" comes before "9".
                    return a.getAsString(sortOrder).compareTo(b.getAsString(sortOrder));
                }
            });
        }
        // Columns follow the projection's order, and a column a row lacks comes out as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The id is one more than the row's position. With two rows stored, the new row gets id 3
        // and the returned uri ends in /3, so id minus one is its index in rows.
        row.put(MediaStore.Audio.Media._ID, rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
