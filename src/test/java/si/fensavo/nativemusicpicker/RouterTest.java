/*
 * Drives the Router activity through Robolectric and checks what reaches Unity and the disk. Each
 * test registers PickedFiles for its documents, starts Router with the multiple extra, and answers
 * its chooser or permission request through shadows. It then polls the Unity log with awaitUnity,
 * because the copies finish on other threads. Tags come from ShadowMediaRetriever, keyed by the
 * path each copy will have under the external files dir. Helper's static methods are called
 * directly to check the MIME, name, path and cache rules.
 */
package si.fensavo.nativemusicpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import si.fensavo.ShadowMediaRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaRetriever.class)
public class RouterTest {
    /**
     * Both storage permissions are granted together where a test needs access, and answered denied
     * together in the refusal test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private PickedFiles documents;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        documents = PickedFiles.register();
    }

    @Test
    public void pickedFilesAreCopiedAndSentWithTheirTags() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Uri intro = documents.add("intro.mp3", "audio/mpeg", bytes("ID3 intro"));
        Uri waves = documents.add("waves.wav", "audio/x-wav", bytes("RIFF waves"));
        // A copy's path is the playables dir plus the display name, so tags must be filed under
        // that path before the pick.
        String introPath = dir("playables") + "/intro.mp3";
        String wavesPath = dir("playables") + "/waves.wav";
        // Only intro has a picture, so only intro should come back with a cover.
        ShadowMediaRetriever.addFile(introPath, "Intro", "The xx", "xx", ShadowMediaRetriever.picture());
        ShadowMediaRetriever.addFile(wavesPath, "Waves", "Bloc Party", "Hymns", null);

        Router router = startRouter();
        Intent chooser = shadowOf(router).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertTrue(chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A multiple pick returns its uris in ClipData, one item per document.
        ClipData picked = ClipData.newRawUri("", intro);
        picked.addItem(new ClipData.Item(waves));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(router).receiveResult(chooser, Activity.RESULT_OK, result);

        List<String> audios = awaitUnity("chooseAudioFileCallback", 2);
        assertEquals(List.of("2"), awaitUnity("numberOfAudioFilesPickedCallback", 1));
        // Copies run on threads, so the two callbacks can arrive in either order; the message
        // containing Intro is taken as the intro.
        JSONObject introJSON = new JSONObject(audios.get(0).contains("Intro") ? audios.get(0) : audios.get(1));
        JSONObject wavesJSON = new JSONObject(audios.get(0).contains("Intro") ? audios.get(1) : audios.get(0));
        assertEquals(introPath, introJSON.getString("path"));
        assertEquals("The xx", introJSON.getString("artist"));
        assertEquals("xx", introJSON.getString("album"));
        // The cover is named after the title plus .png in the covers dir, so the title Intro gives
        // covers/Intro.png.
        assertEquals(dir("covers") + "/Intro.png", introJSON.getString("cover"));
        assertArrayEquals(ShadowMediaRetriever.picture(), Files.readAllBytes(new File(introJSON.getString("cover")).toPath()));
        assertArrayEquals(bytes("ID3 intro"), Files.readAllBytes(new File(introPath).toPath()));
        assertEquals(wavesPath, wavesJSON.getString("path"));
        assertEquals("Waves", wavesJSON.getString("title"));
        // With no picture, the JSON has no cover key at all.
        assertFalse(wavesJSON.has("cover"));
        assertArrayEquals(bytes("RIFF waves"), Files.readAllBytes(new File(wavesPath).toPath()));
    }

    @Test
    public void clearCacheEmptiesPlayablesThenCovers() throws Exception {
        // Both dirs are made first because clearCache must empty them, not remove them: list() on
        // a missing dir gives null and the length checks below would throw.
        assertTrue(new File(dir("playables")).mkdirs() && new File(dir("covers")).mkdirs());
        assertTrue(new File(dir("playables"), "a.mp3").createNewFile());
        assertTrue(new File(dir("covers"), "a.png").createNewFile());

        Helper.clearCache(app);

        assertEquals(0, new File(dir("playables")).list().length);
        assertEquals(0, new File(dir("covers")).list().length);
    }

    @Test
    public void mimeTypesMapToExtensionsAndAnUnlistedOneIsRefused() throws Exception {
        // Several spellings reach one extension: audio/mpeg3 maps to .mp3 and audio/wav to .wav,
        // and a type with a parameter after a semicolon still maps, as audio/ogg; codecs=vorbis
        // gives .oga.
        assertEquals(".mp3", Helper.getMIMEType(app, documents.add("a", "audio/mpeg3", bytes("a"))));
        assertEquals(".wav", Helper.getMIMEType(app, documents.add("b", "audio/wav", bytes("b"))));
        assertEquals(".oga", Helper.getMIMEType(app, documents.add("c", "audio/ogg; codecs=vorbis", bytes("c"))));
        assertEquals(".xm", Helper.getMIMEType(app, documents.add("d", "audio/xm", bytes("d"))));

        shadowOf(app).grantPermissions(PERMISSIONS);
        Router router = startRouter();
        // A single pick comes back in the intent's data rather than ClipData. audio/flac has no
        // mapping, so Router sends an error yet still reports one file picked.
        Intent result = new Intent().setData(documents.add("song.flac", "audio/flac", bytes("fLaC")));
        shadowOf(router).receiveResult(shadowOf(router).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        assertEquals(List.of("The audio file's MIME type is not supported."),
                awaitUnity("audioFileErrorCallback", 1));
        assertEquals(List.of("1"), awaitUnity("numberOfAudioFilesPickedCallback", 1));
    }

    @Test
    public void displayNamesLoseOneSupportedExtension() throws Exception {
        // Only a last extension that is mapped gets cut: live.it.mp3 becomes live.it, while
        // notes.flac keeps .flac.
        assertEquals("live.it", Helper.getFilename(app, documents.add("live.it.mp3", "audio/mpeg", bytes("x"))));
        assertEquals("notes.flac", Helper.getFilename(app, documents.add("notes.flac", "audio/flac", bytes("x"))));
    }

    @Test
    public void aStreamThatReportsPartOfItsBytesIsCopiedWhole() throws Exception {
        // Robolectric's resolver hands out this stream for the uri instead of the provider's empty
        // file. SequenceInputStream returns at most one part per read, so a copy that stopped
        // after one read would hold only "ID3 ".
        Uri streamed = documents.add("streamed.mp3", "audio/mpeg", bytes(""));
        shadowOf(app.getContentResolver()).registerInputStream(streamed, new SequenceInputStream(
                new ByteArrayInputStream(bytes("ID3 ")), new ByteArrayInputStream(bytes("streamed"))));

        String path = Helper.getPath(app, streamed);

        assertArrayEquals(bytes("ID3 streamed"), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aDisplayNameThatLeavesPlayablesIsRefused() throws Exception {
        // The name ../escape.mp3 would land in the external files dir itself. getPath must throw
        // IOException and write nothing there.
        Uri escape = documents.add("../escape.mp3", "audio/mpeg", bytes("x"));
        try {
            Helper.getPath(app, escape);
            fail("a name outside playables/ was accepted");
        } catch (IOException expected) {
            assertFalse(new File(app.getExternalFilesDir(null), "escape.mp3").exists());
        }
    }

    @Test
    public void deniedPermissionAndNothingSelectedSendErrors() throws Exception {
        Router denied = startRouter();
        // Both permissions are denied, after which the activity must finish; its error message is
        // checked at the end.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        Router cancelled = startRouter();
        // A cancelled chooser with no data intent.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        // The log keeps the order of sending, so the denied run's error comes first and the
        // cancelled run's second.
        assertEquals(List.of("Please enable permission to access your external storage.",
                "No audio file selected."), awaitUnity("audioFileErrorCallback", 2));
    }

    private Router startRouter() {
        // setup() runs create, start and resume, after which the tests expect a permission request
        // or the chooser already started.
        return Robolectric.buildActivity(Router.class,
                new Intent(app, Router.class).putExtra("multiple", true)).setup().get();
    }

    private String dir(String name) {
        return app.getExternalFilesDir(null).getAbsolutePath() + "/" + name;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Waits for the copy threads until Unity has count messages for the method. */
    private static List<String> awaitUnity(String method, int count) throws InterruptedException {
        // Unity messages are read from the log under UnityPlayer.TAG in the form
        // NativeMusicPicker.<method>: <message>; cutting the prefix leaves the message alone.
        String prefix = "NativeMusicPicker." + method + ": ";
        // Gives up after ten seconds and returns what it has, so a missing message fails the
        // caller's assert instead of hanging the test.
        long deadline = System.currentTimeMillis() + 10_000;
        List<String> messages = new ArrayList<>();
        while (messages.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            // Rebuilt from the whole log on every pass, so no message is counted twice and the
            // earlier ones stay first.
            messages.clear();
            // The log list is copied before reading, since copy threads may still be logging while
            // this loop runs.
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(UnityPlayer.TAG))) {
                if (item.msg.startsWith(prefix)) {
                    messages.add(item.msg.substring(prefix.length()));
                }
            }
        }
        return messages;
    }
}
