/*
 * Tests the audio picker from Unity's side. setUp registers three media store rows, with a picture
 * for a.mp3 only, and creates a plain activity that stands in for Unity's player. chooseSongs
 * replays Unity's ChooseSongs call and Android's permission answer. search, rows, shownTitles and
 * tap work the list the way a user would. unityMessage reads the argument of the first message
 * logged under UnityPlayer.TAG with a given prefix. Results are checked through those messages,
 * the covers folder and whether the picker is finishing.
 */
package si.fensavo.audiopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import si.fensavo.ShadowMediaRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaRetriever.class)
public class MainActivityTest {
    private MediaStoreRows mediaStore;
    private Activity player;

    @Before
    public void setUp() {
        mediaStore = MediaStoreRows.register();
        mediaStore.add("/music/a.mp3", "Rain Song", "Led Zeppelin", "Houses of the Holy");
        mediaStore.add("/music/b.mp3", "Bolero", "Maurice Ravel", "Orchestral Works");
        mediaStore.add("/music/c.mp3", "Riders on the Storm", "The Doors", "L.A. Woman");
        // The retriever gives a.mp3 no tags, only a picture, so the title, album and artist the
        // test expects for it must come from the media store row.
        ShadowMediaRetriever.addFile("/music/a.mp3", null, null, null, ShadowMediaRetriever.picture());
        player = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void chosenSongsReachUnityAsJson() throws Exception {
        MainActivity picker = chooseSongs(PackageManager.PERMISSION_GRANTED);
        tap(picker, "Rain Song");
        tap(picker, "Bolero");
        picker.findViewById(R.id.selectButton).performClick();

        JSONArray songs = new JSONArray(unityMessage("AudioPicker.AudioPickerSuccessCallback: "));
        assertEquals(2, songs.length());
        // The test doesn't fix the order of the two songs: rain is whichever has the title Rain
        // Song, and bolero is the other.
        JSONObject rain = songs.getJSONObject(0).getString("title").equals("Rain Song")
                ? songs.getJSONObject(0) : songs.getJSONObject(1);
        JSONObject bolero = rain == songs.getJSONObject(0) ? songs.getJSONObject(1) : songs.getJSONObject(0);
        assertEquals("Houses of the Holy", rain.getString("album"));
        assertEquals("Led Zeppelin", rain.getString("artist"));
        assertEquals("/music/a.mp3", rain.getString("path"));
        File cover = new File(rain.getString("cover"));
        // The cover is saved as the song's title plus .png in covers, for example covers/Rain
        // Song.png.
        assertEquals(new File(player.getExternalFilesDir(null), "covers/Rain Song.png"), cover);
        assertTrue(cover.length() > 0);
        assertEquals("Bolero", bolero.getString("title"));
        assertEquals("/music/b.mp3", bolero.getString("path"));
        // b.mp3 has no picture registered, so its JSON has no cover key.
        assertFalse(bolero.has("cover"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void clearCacheEmptiesCoversAndKeepsTheFolder() throws Exception {
        File covers = new File(player.getExternalFilesDir(null), "covers");
        // mkdirs must succeed here, so covers must not exist before this test.
        assertTrue(covers.mkdirs());
        assertTrue(new File(covers, "Rain Song.png").createNewFile());

        MainActivity.ClearCache(player);

        assertTrue(covers.isDirectory());
        // ClearCache leaves covers in place as an empty folder.
        assertEquals(0, covers.list().length);
    }

    @Test
    public void searchMatchesTitleOrArtistIgnoringCase() {
        MainActivity picker = chooseSongs(PackageManager.PERMISSION_GRANTED);
        // With no query, rows appear in the order they were added.
        assertEquals(List.of("Rain Song", "Bolero", "Riders on the Storm"), shownTitles(picker));
        search(picker, "STORM");
        assertEquals(List.of("Riders on the Storm"), shownTitles(picker));
        search(picker, "ravel");
        // This query matches b.mp3 only by its artist, so search covers artists as well as titles,
        // ignoring case.
        assertEquals(List.of("Bolero"), shownTitles(picker));
    }

    @Test
    public void selectionOutlivesASearchAndTheButtonHidesWithTheLastOne() {
        MainActivity picker = chooseSongs(PackageManager.PERMISSION_GRANTED);
        View selectButton = picker.findViewById(R.id.selectButton);
        assertEquals(View.INVISIBLE, selectButton.getVisibility());
        tap(picker, "Rain Song");
        // Rain Song isn't listed under this search but stays selected, as the later taps show.
        search(picker, "doors");
        tap(picker, "Riders on the Storm");
        assertEquals(View.VISIBLE, selectButton.getVisibility());

        search(picker, "");
        // Tapping a selected row again unselects it. The button stays visible while Riders on the
        // Storm is still chosen and hides once nothing is.
        tap(picker, "Rain Song");
        assertEquals(View.VISIBLE, selectButton.getVisibility());
        tap(picker, "Riders on the Storm");
        assertEquals(View.INVISIBLE, selectButton.getVisibility());
    }

    @Test
    public void deniedPermissionSendsTheError() {
        MainActivity picker = chooseSongs(PackageManager.PERMISSION_DENIED);

        assertEquals("Please enable the permission to access your external storage.",
                unityMessage("AudioPicker.AudioPickerErrorCallback: "));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aTitleThatLeavesCoversGetsNoCover() throws Exception {
        // A title that leads out of covers with ../ must not become a file name. The test checks
        // that no cover key is sent and that no x.png appears beside covers.
        mediaStore.add("/music/d.mp3", "../x", "Nobody", "Nowhere");
        ShadowMediaRetriever.addFile("/music/d.mp3", null, null, null, ShadowMediaRetriever.picture());
        MainActivity picker = chooseSongs(PackageManager.PERMISSION_GRANTED);
        tap(picker, "../x");
        picker.findViewById(R.id.selectButton).performClick();

        JSONObject song = new JSONArray(unityMessage("AudioPicker.AudioPickerSuccessCallback: "))
                .getJSONObject(0);
        assertEquals("../x", song.getString("title"));
        assertFalse(song.has("cover"));
        assertFalse(new File(player.getExternalFilesDir(null), "x.png").exists());
    }

    /** Unity's call, then Android's answer to the permission request. */
    private MainActivity chooseSongs(int permissionResult) {
        MainActivity.ChooseSongs(player);
        MainActivity picker = Robolectric.buildActivity(MainActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        // The request code comes from the picker's own permission request, so the answer goes
        // through whatever code it used.
        picker.onRequestPermissionsResult(shadowOf(picker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{permissionResult});
        return picker;
    }

    private static void search(MainActivity picker, String query) {
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(query, false);
    }

    private static List<View> rows(MainActivity picker) {
        ListView listView = picker.findViewById(R.id.listView);
        // populateItems makes the ListView create its rows, which getChildCount and getChildAt
        // need. The rows are read fresh on every call, so they reflect the current search.
        shadowOf(listView).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(listView.getChildAt(i));
        }
        return rows;
    }

    private static List<String> shownTitles(MainActivity picker) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(picker)) {
            titles.add(((TextView) row.findViewById(R.id.audioTitle)).getText().toString());
        }
        return titles;
    }

    private static void tap(MainActivity picker, String title) {
        // The title must be on screen: otherwise indexOf returns -1, get throws and the test
        // fails.
        rows(picker).get(shownTitles(picker).indexOf(title)).performClick();
    }

    private static String unityMessage(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Messages take the form object.method, a colon and a space, then the argument. The
            // first message with the prefix wins, and the prefix is cut off.
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        throw new AssertionError("Unity got no " + prefix);
    }
}
