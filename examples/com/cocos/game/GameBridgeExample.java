/*
 * Drives the game's bridge end to end inside Robolectric. It starts AppActivity, then calls
 * AdmobObject's and IAPManager's statics in the order a game script would. After each group it
 * prints the scripts the bridge sent back. The bridge logs each script under
 * CocosJavascriptJavaBridge.TAG, so print is the one place output is read. It runs the main looper
 * first, so queued results are in the log, and clears the log afterwards, so every heading lists
 * only its own group's scripts.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game bridge as the Cocos engine runs it: it launches AppActivity, then does the game
 * script's part, calling the bridge's statics, and prints the scripts that reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeExample {

    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        print("AppActivity started");

        AdmobObject.loadBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the content view's last child, so it must be read after
        // loadBanner and before anything else is added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        AdmobObject.showBottomAd();
        System.out.println("showBottomAd: banner visible " + (banner.getVisibility() == View.VISIBLE));
        AdmobObject.hideBottomAd();
        System.out.println("hideBottomAd: banner visible " + (banner.getVisibility() == View.VISIBLE));
        AdmobObject.showBottomAd();
        AdmobObject.removeAd();
        System.out.println("removeAd: banner visible " + (banner.getVisibility() == View.VISIBLE));
        print("banner");

        // Showing before any load takes the nothing-loaded path. The second show, after the load
        // has run on the looper, takes the loaded one.
        AdmobObject.showInterstitialAd();
        AdmobObject.loadInterstitialAd();
        idle();
        AdmobObject.showInterstitialAd();
        print("interstitial");

        // The rewarded steps repeat the interstitial pattern: a show with nothing loaded, then a
        // load, a looper run and a second show.
        AdmobObject.showRewardAd();
        AdmobObject.loadRewardAd();
        idle();
        AdmobObject.showRewardAd();
        print("rewarded");

        AdmobObject.tryToPresentAd();
        idle();
        AdmobObject.tryToPresentAd();
        print("app open");

        IAPManager.purchase("rockheroes.diamond1");
        IAPManager.purchase("rockheroes-month");
        IAPManager.purchase("rockheroes.unknown");
        IAPManager.restorePurchase();
        print("store: buy a consumable, a subscription, an unknown id; restore");
    }

    /**
     * Runs every task queued on the main looper, where the bridge's results arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String step) {
        idle();
        System.out.println("== " + step);
        // Only lines under the bridge's tag are printed; lines under other tags are dropped by the
        // clear that follows.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            System.out.println(item.msg);
        }
        ShadowLog.clear();
    }
}
