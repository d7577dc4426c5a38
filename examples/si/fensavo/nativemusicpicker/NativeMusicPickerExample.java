/*
 * Runs the native picker's round trip with no real chooser. Both storage permissions are granted
 * up front, and PickedFiles registers two documents whose uris go into one ClipData.
 * ShadowMediaRetriever gets tags for the paths the copies take under playables in the external
 * files folder, with a picture only for intro.mp3. Router is built with multiple set, the chooser
 * intent it started is printed, and that intent is answered with RESULT_OK and the ClipData. The
 * run then waits for Unity's callbacks, prints everything logged under UnityPlayer.TAG and counts
 * what clearCache leaves in playables and covers.
 */
package si.fensavo.nativemusicpicker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import si.fensavo.ShadowMediaRetriever;

/**
 * NativeMusicPicker as a Unity game runs it: Unity starts Router with multiple true; Android
 * grants the permissions and answers the chooser with two documents and the tags it reads from
 * them. Prints what reached Unity, then clears the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaRetriever.class)
public class NativeMusicPickerExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PickedFiles documents = PickedFiles.register();
        // A multiple-choice result carries its documents as ClipData items, one per document; the
        // second uri joins as a second item.
        ClipData picked = ClipData.newRawUri("", documents.add("intro.mp3", "audio/mpeg",
                "ID3 intro".getBytes(StandardCharsets.UTF_8)));
        picked.addItem(new ClipData.Item(documents.add("waves.wav", "audio/x-wav",
                "RIFF waves".getBytes(StandardCharsets.UTF_8))));
        // The retriever keys tags by the path it is given, so these keys must match where the
        // picked documents are copied.
        String playables = app.getExternalFilesDir(null) + "/playables/";
        ShadowMediaRetriever.addFile(playables + "intro.mp3", "Intro", "The xx", "xx",
                ShadowMediaRetriever.picture());
        // waves.wav has tags but a null picture, so only intro.mp3 can end up with a cover.
        ShadowMediaRetriever.addFile(playables + "waves.wav", "Waves", "Bloc Party", "Hymns", null);

        Router router = Robolectric.buildActivity(Router.class,
                new Intent(app, Router.class).putExtra("multiple", true)).setup().get();
        // This is the intent Router started for a result; receiveResult needs it to route the
        // answer back to Router.
        Intent chooser = shadowOf(router).getNextStartedActivityForResult().intent;
        System.out.println("chooser: " + chooser.getAction() + " " + chooser.getType()
                + " multiple=" + chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(router).receiveResult(chooser, Activity.RESULT_OK, result);

        // Waits on the real clock rather than by idling the looper. It polls every 10 ms until two
        // messages containing chooseAudioFileCallback, one per document, are logged, and gives up
        // after 10 seconds so a missing callback ends the wait instead of hanging the run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline && ShadowLog.getLogsForTag(UnityPlayer.TAG)
                .stream().filter(item -> item.msg.contains("chooseAudioFileCallback")).count() < 2) {
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
        Helper.clearCache(app);
        System.out.println("after clearCache: playables/ " + new File(playables).list().length
                + " file(s), covers/ " + new File(app.getExternalFilesDir(null), "covers").list().length
                + " file(s)");
    }
}
