/*
 * Replaces MediaMetadataRetriever in tests. addFile records tags and a picture per path in static
 * maps that every instance shares. setDataSource(String) remembers which path an instance reads,
 * and extractMetadata and getEmbeddedPicture look that path up. A path never added yields null for
 * every key and for the picture, as does any key other than title, artist and album.
 */
package si.fensavo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part for the tests and examples: what the media framework reads from a file, its
 * tags and embedded picture, as the test gives them for each path.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaRetriever {
    private static final Map<String, String[]> tags = new HashMap<>();
    private static final Map<String, byte[]> pictures = new HashMap<>();
    private String path;

    /** picture may be null: the file has none. */
    public static void addFile(String path, String title, String artist, String album,
                               byte[] picture) {
        // Stored in the order title, artist, album, matching the indexes extractMetadata reads.
        tags.put(path, new String[]{title, artist, album});
        pictures.put(path, picture);
    }

    /** A small PNG picture, as a file's tags would embed it. */
    public static byte[] picture() {
        // A 4 by 4 bitmap filled red and compressed to PNG. PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Implementation
    protected void setDataSource(String path) {
        // Kept until the next call, so every lookup uses the last path set.
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        String[] fileTags = tags.get(path);
        if (fileTags == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return fileTags[0];
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return fileTags[1];
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                return fileTags[2];
            default:
                return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return pictures.get(path);
    }
}
