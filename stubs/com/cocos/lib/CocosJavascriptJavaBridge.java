package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's script bridge. The script engine and the game's scripts are not
 * here, so each script is written to the log under the tag CocosJS, where a run or a test reads
 * what reached the game.
 */
public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJS";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
