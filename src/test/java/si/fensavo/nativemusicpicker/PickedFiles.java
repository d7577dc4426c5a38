/*
 * Plays a document provider for Robolectric tests under the picked authority. add() writes the
 * bytes to a temp file and records a name, type and file under a new content uri. The resolver
 * then calls query(), getType() and openFile() with that uri to read them back. Two maps keyed by
 * the same uri hold the metadata and the file, and add() fills both, so every uri it returns is
 * found in each.
 */
package si.fensavo.nativemusicpicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part for the tests and examples: a small document provider whose documents, which
 * the test adds, have a display name, a type and bytes.
 */
public class PickedFiles extends ContentProvider {
    public static final String AUTHORITY = "picked";
    /**
     * Holds the display name at index 0 and the MIME type at index 1.
     */
    private final Map<Uri, String[]> documents = new HashMap<>();
    private final Map<Uri, File> contents = new HashMap<>();

    public static PickedFiles register() {
        return Robolectric.buildContentProvider(PickedFiles.class).create(AUTHORITY).get();
    }

    public Uri add(String displayName, String type, byte[] bytes) throws IOException {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + (documents.size() + 1));
        File file = File.createTempFile("picked", null);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        documents.put(uri, new String[]{displayName, type});
        contents.put(uri, file);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Answers one row with only the display name, whatever columns were asked. For a uri that
        // add() never returned, documents.get gives null and the [0] throws NullPointerException.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{documents.get(uri)[0]});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return documents.get(uri)[1];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opened read-only, whatever mode the caller asks for.
        return ParcelFileDescriptor.open(contents.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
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
