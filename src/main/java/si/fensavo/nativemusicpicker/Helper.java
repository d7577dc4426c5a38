/*
 * Copies an audio file chosen through a content or file URI into the app's playables directory and
 * reads its tags and embedded cover. getPath maps the MIME type to a known extension and derives a
 * base name, then copies the bytes and returns the new file's path. getAudioAndExtractMetadata
 * opens that path to build an Audio holding the title, artist, album and the path of a cover
 * written under covers. Both write through resolveInside so a name cannot leave its directory, and
 * clearCache empties both directories.
 */
package si.fensavo.nativemusicpicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {
    public static final String TAG = "NativeMusicPicker";
    /**
     * Checked in order with a substring test, so the first entry whose MIME type appears inside
     * the reported type decides the extension.
     */
    public static final String[][] MIME_TYPES = {
            {"audio/mpeg", ".mp3"},
            {"audio/mp3", ".mp3"},
            {"audio/mpeg3", ".mp3"},
            {"audio/x-mpeg3", ".mp3"},
            {"audio/x-mpeg-3", ".mp3"},
            {"audio/x-wav", ".wav"},
            {"audio/wav", ".wav"},
            {"audio/ogg", ".oga"},
            {"audio/x-aiff", ".aif"},
            {"audio/aiff", ".aif"},
            {"audio/mod", ".mod"},
            {"audio/x-mod", ".mod"},
            {"audio/it", ".it"},
            {"audio/s3m", ".s3m"},
            {"audio/xm", ".xm"},
    };

    /**
     * Returns an extension, not a MIME type. Content URIs ask the resolver and other URIs look up
     * their URL extension; "audio/x-wav" gives ".wav", and an unlisted or unknown type gives null.
     */
    public static String getMIMEType(Context context, Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }

        if (mimeType != null) {
            for (String[] mime : MIME_TYPES) {
                if (mimeType.contains(mime[0])) {
                    return mime[1];
                }
            }
        }

        return null;
    }

    /**
     * Prefers the provider's display name for content URIs and otherwise takes the last path
     * segment, then strips one supported extension, so "song.mp3" becomes "song" while "song.flac"
     * is kept whole.
     */
    public static String getFilename(Context context, Uri uri) {
        String filename = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int displayName = cursor
                            .getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    filename = cursor.getString(displayName);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (filename == null) {
            filename = uri.getPath();
            int cut = filename.lastIndexOf('/');
            if (cut != -1) {
                filename = filename.substring(cut + 1);
            }
        }
        // The leading (.+) needs at least one character, so a name that is only ".mp3" is left as
        // it is.
        Pattern pattern = Pattern.compile("(.+)(\\.)(mp3|wav|oga|aif|mod|it|s3m|xm)$");
        Matcher matcher = pattern.matcher(filename);
        if (matcher.find()) filename = matcher.group(1);

        return filename;
    }

    public static void clearCache(Context context) {
        File playables = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/playables");
        // Returns early when playables is missing, so covers is then left untouched.
        if (!playables.exists()) {
            return;
        }
        String[] path = playables.list();
        for (int i = 0; i < path.length; i++) {
            new File(playables, path[i]).delete();
        }

        File covers = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/covers");
        if (!covers.exists()) {
            return;
        }
        String[] coversPaths = covers.list();
        for (int i = 0; i < coversPaths.length; i++) {
            new File(covers, coversPaths[i]).delete();
        }
    }

    public static String getPath(Context context, Uri uri) throws IOException {
        String mimeType = getMIMEType(context, uri);
        String filename = getFilename(context, uri);
        // An unsupported type returns null before any bytes are read or written.
        if (mimeType == null) {
            return null;
        }
        byte[] buffer;
        try (InputStream inputStream = context.getContentResolver()
                .openInputStream(uri)) {
            // available() may report less than the stream holds, so read until its end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int count; (count = inputStream.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, count);
            }
            buffer = bytes.toByteArray();
        }

        File playables = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/playables");
        if (!playables.exists()) {
            if (!playables.mkdirs()) {
                Log.d(TAG, "Error opening or creating directory.");
            }
        }
        // Two picks with the same base name and type map to one file, and the later copy replaces
        // the earlier.
        File file = resolveInside(playables, filename + mimeType);
        file.createNewFile();
        try (OutputStream outStream = new FileOutputStream(file)) {
            outStream.write(buffer);
            outStream.flush();
        }

        System.gc();

        return file.getAbsolutePath();
    }

    /**
     * Opens the copied file and writes its embedded picture byte for byte under the title with a
     * .png name, whatever its real format. The cover path stays null when there is no picture or
     * the write is refused or fails.
     */
    public static Audio getAudioAndExtractMetadata(Context context, String path) {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(path);

        byte[] coverImage = metaRetriver.getEmbeddedPicture();
        String title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

        String coverPath = null;
        if (coverImage != null) {
            File covers = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/covers");
            if (!covers.exists()) {
                if (!covers.mkdirs()) {
                    Log.d(TAG, "Error opening or creating directory.");
                }
            }

            try {
                // A missing title tag gives the name "null.png", since string concatenation turns
                // null into "null".
                File coverFile = resolveInside(covers, title + ".png");
                try (FileOutputStream outputStream = new FileOutputStream(coverFile)) {
                    outputStream.write(coverImage);
                    coverPath = coverFile.getAbsolutePath();
                }
            } catch (IOException e) {
                Log.d(TAG, "Error writing cover image to file.");
            }
        }

        Audio audio = new Audio(path, title, artist, album, coverPath);
        try {
            metaRetriver.release();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return audio;
    }

    /**
     * Resolves ".." and links through canonical paths and throws IOException when the result is
     * not under dir; the added separator keeps a sibling such as playablesX from passing the
     * prefix test.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
