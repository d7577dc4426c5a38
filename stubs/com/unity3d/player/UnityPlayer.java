package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, the host of the AudioPicker and NativeMusicPicker plug-ins. Unity
 * is not here, so each message meant for a game object is written to the log under the tag
 * Unity, where a run or a test reads what reached the game.
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
