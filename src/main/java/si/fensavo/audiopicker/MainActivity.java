/*
 * Shows the device's audio library in a searchable list, lets the user pick songs, and hands the
 * picks to a Unity object as a JSON array. Two static methods take a calling activity, one to open
 * this screen and one to delete cached covers. Once read permission is granted, every track is
 * loaded into songs with its embedded cover decoded. The list is then rebuilt from songs on each
 * search change, while the selection map carries over. Pressing select writes each chosen cover as
 * a PNG under the app's external files directory, sends the JSON and closes the screen.
 */
package si.fensavo.audiopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Ties the permission result back to the request made in onCreate.
     */
    final private static int REQUEST_CODE = 420;
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Keyed by Song id and shared with every adapter, so selections survive re-filtering.
     */
    private final Map<Integer, Song> selectedSongs = new HashMap<>();
    private Button selectButton;
    private ListView listView;

    public static void ChooseSongs(Activity playerActivity) {
        playerActivity.startActivity(new Intent(playerActivity, MainActivity.class));
    }

    /**
     * Deletes the files directly inside the covers directory that saveCoverImage writes to; does
     * nothing if that directory was never created.
     */
    public static void ClearCache(Activity playerActivity) {
        File covers = new File(playerActivity.getExternalFilesDir(null).getAbsolutePath() + "/covers");
        if (!covers.exists()) {
            return;
        }
        String[] coversPaths = covers.list();
        for (int i = 0; i < coversPaths.length; i++) {
            new File(covers, coversPaths[i]).delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Nothing is loaded until onRequestPermissionsResult runs, so the screen stays empty until
        // the user answers.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since only one permission is requested.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
            };

            // Sorted by file path, so list order and the loop index given to each Song follow path
            // order.
            Cursor audioCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null,
                    MediaStore.Audio.Media.DATA);
            int pathColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int artistColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            int count = audioCursor.getCount();
            for (int i = 0; i < count; i++) {
                audioCursor.moveToPosition(i);
                String path = audioCursor.getString(pathColumn);
                // A cover is decoded for every track up front; tracks without one keep a null
                // cover and show the default image.
                Bitmap cover = extractMetadata(path);
                Song song = new Song(i, path, audioCursor.getString(titleColumn),
                        audioCursor.getString(albumColumn), audioCursor.getString(artistColumn),
                        cover);
                songs.add(song);
            }
            audioCursor.close();

            selectButton = findViewById(R.id.selectButton);
            listView = findViewById(R.id.listView);
            final SearchView searchView = findViewById(R.id.searchView);

            // An empty query shows every song.
            updateListViewAdapter("");

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the whole current selection, including selected songs that the present
                    // search hides.
                    UnityPlayer.UnitySendMessage("AudioPicker", "AudioPickerSuccessCallback", buildJSON());
                    finish();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the default behaviour; filtering already
                    // happens on every change in onQueryTextChange.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    updateListViewAdapter(query);
                    return false;
                }
            });

            return;
        }

        // A refused or empty result reports an error to Unity and closes the screen.
        if (requestCode == REQUEST_CODE) {
            UnityPlayer.UnitySendMessage("AudioPicker", "AudioPickerErrorCallback", "Please enable the permission to access your external storage.");
            finish();
        }
    }

    /**
     * Builds a new adapter. A null or empty query keeps every song; otherwise a song stays if its
     * title or artist contains the query ignoring case, so "bea" keeps a title "Beat It".
     */
    public void updateListViewAdapter(String searchQuery) {
        Iterable<Song> searchResults = songs;

        if (!(searchQuery == null || searchQuery == "")) {
            searchResults = new ArrayList<>();
            for (Song song : songs) {
                if (song.getTitle().toLowerCase().contains(searchQuery.toLowerCase()) ||
                        song.getArtist().toLowerCase().contains(searchQuery.toLowerCase())) {
                    ((ArrayList<Song>) searchResults).add(song);
                }
            }
        }

        // The cast holds because both the full list and the filtered result are ArrayLists.
        ListViewAdapter listViewAdapter = new ListViewAdapter(getApplicationContext(),
                (ArrayList<Song>) searchResults, selectedSongs, selectButton);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Returns the decoded embedded picture, or null when the file has none, cannot be read or
     * cannot be decoded; the retriever is released in every case.
     */
    private Bitmap extractMetadata(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

        try {
            metaRetriver.setDataSource(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            byte[] coverImg = metaRetriver.getEmbeddedPicture();
            if (coverImg != null)
                bitmap = BitmapFactory.decodeByteArray(coverImg, 0, coverImg.length, options);

        } catch (Exception ex) {
            Log.d("AudioPicker", ex.toString());
        } finally {
            try {
                metaRetriver.release();
            } catch (IOException ex) {
                Log.d("AudioPicker", ex.toString());
            }
        }

        return bitmap;
    }

    private String buildJSON() {
        JSONArray songsJSON = new JSONArray();
        // Order follows the HashMap, not the order on screen; a song whose put throws is left out
        // of the array.
        for (Song song : selectedSongs.values()) {
            JSONObject songJSON = new JSONObject();
            try {
                songJSON.put("title", song.getTitle());
                songJSON.put("album", song.getAlbum());
                songJSON.put("artist", song.getArtist());
                songJSON.put("path", song.getPath());
                songJSON.put("cover", saveCoverImage(song));
                songsJSON.put(songJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return songsJSON.toString();
    }

    /**
     * Writes the cover to covers under the song title. Songs with the same title share one file,
     * and the last one written wins. Returns null when there is no cover, the name is refused or
     * the write fails.
     */
    private String saveCoverImage(Song song) {
        if (song.getCover() == null) return null;

        // A failed mkdirs is only logged; the write below then fails and the cover path becomes
        // null.
        File covers = new File(getExternalFilesDir(null).getAbsolutePath() + "/covers");
        if (!covers.exists()) {
            if (!covers.mkdirs()) {
                Log.d("AudioPicker", "Error opening or creating directory.");
            }
        }

        File coverFile;
        try {
            // A title that resolves outside covers, such as one containing "../", is refused here.
            coverFile = resolveInside(covers, song.getTitle() + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String coverPath = coverFile.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(coverFile)) {
            // PNG is lossless, so the quality argument 80 has no effect.
            song.getCover().compress(Bitmap.CompressFormat.PNG, 80, out);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return coverPath;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check. The
     * trailing separator stops a sibling such as coversX from passing the prefix test, and a name
     * like "../x.png" resolves to the parent and throws.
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
