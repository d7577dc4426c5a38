/*
 * Starts the game's activity and, after the base class's onCreate, hands it to the ads bridge and
 * registers the store singleton as an observer of its lifecycle.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The game's start, launched by the Cocos engine. It joins the ads bridge and the store to this
 * activity.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdmobObject.setContext(this, this, this);
        getLifecycle().addObserver(IAPManager.getInstance(getApplication(), this));
    }
}
