/*
 * Opens a system file picker for audio on behalf of a Unity caller and reports each pick back
 * through UnitySendMessage. onCreate reads the multiple extra, gets storage permission where
 * runtime permissions exist, then opens the picker. onActivityResult starts one background thread
 * per chosen URI; each copies the file with Helper.getPath and sends its metadata as a string. The
 * number of picks is sent as soon as the threads start, so it can arrive before any per-file
 * callback.
 */
package si.fensavo.nativemusicpicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Router extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public static int AudioRequest = 69;

    private boolean multiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When set, the picker lets the user choose several files at once.
        multiple = getIntent().getBooleanExtra("multiple", false);

        // Below Android M permissions are granted at install, so the picker opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startAudioChooserIntent();
        } else {
            if (checkIfPermissionAvailable()) {
                startAudioChooserIntent();
            } else {
                // Request code 1 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private boolean checkIfPermissionAvailable() {
        boolean readPermissionAvailable = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean writePermissionAvailable = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        return readPermissionAvailable && writePermissionAvailable;
    }

    private void startAudioChooserIntent() {
        Intent intent = new Intent();

        if (multiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("audio/*");

        // On Lollipop and later the document picker is used so that getPath can take a persistable
        // read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        startActivityForResult(intent, AudioRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {

                // Only the first result, the read permission, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startAudioChooserIntent();

                else {
                    UnityPlayer.UnitySendMessage("NativeMusicPicker", "audioFileErrorCallback", "Please enable permission to access your external storage.");
                    finish();
                }

                return;
            }
        }
    }

    private void getPath(final Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps read access to the URI after this activity finishes, since the copy runs on
            // another thread that may outlive it.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            // The copy and metadata read run off the UI thread, and their Unity callbacks are sent
            // from this thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String path = null;
                    try {
                        path = Helper.getPath(Router.this, uri);
                    } catch (IOException e) {
                        Log.d(Helper.TAG, e.getLocalizedMessage());
                    }

                    // Reached with null both for an unsupported type and for a copy that threw
                    // IOException; both send the same error text.
                    if (path == null) {
                        UnityPlayer.UnitySendMessage("NativeMusicPicker", "audioFileErrorCallback", "The audio file's MIME type is not supported.");
                    } else {
                        Audio audio = Helper.getAudioAndExtractMetadata(Router.this, path);
                        UnityPlayer.UnitySendMessage("NativeMusicPicker", "chooseAudioFileCallback", audio.toString());
                    }
                }
            };
            thread.start();

        } catch (Exception e) {
            // Catches only failures in creating or starting the thread, not errors raised inside
            // run.
            UnityPlayer.UnitySendMessage("NativeMusicPicker", "audioFileErrorCallback", "Invalid path exception.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AudioRequest) {
            if (resultCode == RESULT_OK) {

                int numberOfSelections;
                // Several picks arrive as ClipData; a single pick may come only through getData
                // and is counted as one.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        getPath(clipData.getItemAt(i).getUri());
                    }
                    numberOfSelections = clipData.getItemCount();
                } else {
                    getPath(data.getData());
                    numberOfSelections = 1;
                }

                UnityPlayer.UnitySendMessage("NativeMusicPicker", "numberOfAudioFilesPickedCallback", String.valueOf(numberOfSelections));
            } else
                UnityPlayer.UnitySendMessage("NativeMusicPicker", "audioFileErrorCallback", "No audio file selected.");
        }

        // Runs for every request code and result, so the screen always closes once any result
        // returns.
        setResult(resultCode);
        finish();
    }
}
