/*
 * Runs the audio picker's whole round trip. Three rows are registered with MediaStoreRows, and
 * only rain.mp3 gets tags and a picture from ShadowMediaRetriever, so it alone can get a cover.
 * The player activity's ChooseSongs call starts MainActivity, which is built from that started
 * intent and given a granted answer to its own permission request. Each searchAndTap narrows the
 * list and taps one row; the two picks add up, since a new search doesn't drop an earlier choice,
 * and the button sends both. Unity's messages are read back from the log, and the covers folder is
 * listed before and after ClearCache.
 */
package si.fensavo.audiopicker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import si.fensavo.ShadowMediaRetriever;

/**
 * AudioPicker as a Unity game runs it: its player activity calls ChooseSongs; Android supplies
 * the media store's rows and grants the permission; the player searches twice, taps a row each
 * time and presses the button. Prints what reached Unity, then clears the cover cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaRetriever.class)
public class AudioPickerExample {

    @Test
    public void run() {
        MediaStoreRows mediaStore = MediaStoreRows.register();
        mediaStore.add("/sdcard/Music/bolero.mp3", "Bolero", "Maurice Ravel", "Orchestral Works");
        mediaStore.add("/sdcard/Music/rain.mp3", "Rain Song", "Led Zeppelin", "Houses of the Holy");
        mediaStore.add("/sdcard/Music/ride.mp3", "Riders on the Storm", "The Doors", "L.A. Woman");
        ShadowMediaRetriever.addFile("/sdcard/Music/rain.mp3", "Rain Song", "Led Zeppelin",
                "Houses of the Holy", ShadowMediaRetriever.picture());

        Activity player = Robolectric.setupActivity(Activity.class);
        MainActivity.ChooseSongs(player);
        MainActivity picker = Robolectric.buildActivity(MainActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        // The request code is read from the permission request the picker made, so the answer
        // matches whatever code it uses.
        picker.onRequestPermissionsResult(shadowOf(picker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        searchAndTap(picker, "zeppelin", "Rain Song");
        searchAndTap(picker, "STORM", "Riders on the Storm");
        picker.findViewById(R.id.selectButton).performClick();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
        // Covers live in covers under the app's external files folder, the folder ClearCache
        // empties.
        File covers = new File(player.getExternalFilesDir(null), "covers");
        System.out.println("covers/ before ClearCache: " + String.join(", ", covers.list()));
        MainActivity.ClearCache(player);
        System.out.println("covers/ after ClearCache: " + String.join(", ", covers.list()));
    }

    private static void searchAndTap(MainActivity picker, String query, String title) {
        SearchView searchView = picker.findViewById(R.id.searchView);
        // With submit false the query filters the list as typing would, without a submit.
        searchView.setQuery(query, false);
        ListView listView = picker.findViewById(R.id.listView);
        // populateItems makes the ListView create its child rows from the adapter, so
        // getChildCount and getChildAt see the rows the query left.
        shadowOf(listView).populateItems();
        System.out.println("search '" + query + "': " + listView.getChildCount() + " row(s); tap " + title);
        // Every row whose title matches exactly is tapped; if none matches, nothing is tapped and
        // the step only prints the count.
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView rowTitle = listView.getChildAt(i).findViewById(R.id.audioTitle);
            if (rowTitle.getText().toString().equals(title)) {
                listView.getChildAt(i).performClick();
            }
        }
        // Runs what the tap queued on the main looper before the next search reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
