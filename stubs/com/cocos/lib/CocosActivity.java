package com.cocos.lib;

import androidx.core.app.ComponentActivity;

/**
 * Stand-in for the Cocos engine's activity. The engine is not here: this is a plain activity that
 * is a LifecycleOwner, as the engine's is, so the game's AppActivity can extend it.
 */
public class CocosActivity extends ComponentActivity {
}
