/*
 * Serves made-up audio rows under the media store authority in Robolectric tests. register()
 * builds the provider and binds it to MediaStore.AUTHORITY, add() fills the shared map, and
 * query() copies the map into a fresh cursor. A test must register and add its rows before the
 * code under test queries, because each query reads the map as it stands at that moment.
 */
package si.fensavo.audiopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeMap;

/**
 * Android's part for the tests and examples: the media store's audio rows, which the test adds.
 * A query answers the asked columns of every row, sorted by path.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Keyed by path, so the TreeMap yields rows in path order, and a second add() for the same
     * path replaces the earlier row.
     */
    private final Map<String, ContentValues> rows = new TreeMap<>();

    public static MediaStoreRows register() {
        return Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY).get();
    }

    public void add(String path, String title, String artist, String album) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        // Ids count from 1 in order of adding: the first new path gets 1 and the third gets 3.
        row.put(MediaStore.Audio.Media._ID, rows.size() + 1);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        rows.put(path, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only the asked columns, in the asked order; a column a row lacks comes out null. The
        // uri, selection, arguments and sortOrder are ignored, so every query sees every row.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows.values()) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
