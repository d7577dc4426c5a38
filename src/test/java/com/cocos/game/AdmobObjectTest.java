/*
 * Tests AdmobObject through the scripts it sends to the game. Each test starts AppActivity fresh,
 * calls the bridge's statics and runs the main looper. It then compares the CCBridge method names
 * logged under CocosJavascriptJavaBridge.TAG with the expected order. The banner test checks its
 * container's visibility instead. setUp resets the statics by reflection before building the
 * activity, then clears the log so start-up output isn't counted.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobObjectTest {
    /**
     * Every script the bridge sends starts with this prefix; scripts() strips it to leave only the
     * method name.
     */
    private static final String BRIDGE = "cc.find('CCBridge').getComponent('CCBridge').";
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // The bridge keeps its ads in statics, which outlive a test in Robolectric's sandbox.
        for (Field field : AdmobObject.class.getDeclaredFields()) {
            // String statics keep their values. Every other static goes to false if boolean and to
            // null otherwise, leaving no ad loaded or showing, which
            // showingWithNothingLoadedTellsTheGame relies on.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() != String.class) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLog.clear();
    }

    @Test
    public void bannerIsShownByShowBottomAdAndHiddenByHideAndRemove() {
        AdmobObject.loadBanner();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the container added last to the content view. The AdView sits inside it as
        // its first child, and the container's visibility is what changes.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Loading alone leaves the banner hidden; only showBottomAd makes it visible.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        AdmobObject.showBottomAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdmobObject.hideBottomAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AdmobObject.showBottomAd();
        AdmobObject.removeAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialIsPresentedDismissedAndReloaded() {
        AdmobObject.loadInterstitialAd();
        idle();
        AdmobObject.showInterstitialAd();
        idle();
        // This show follows no new load, so the second present and dismissal show that dismissing
        // the first ad loaded another.
        AdmobObject.showInterstitialAd();
        idle();

        assertEquals(List.of("nativeCallWillPresentInterstitialAd", "nativeCallDidDismissInterstitialAd",
                "nativeCallWillPresentInterstitialAd", "nativeCallDidDismissInterstitialAd"), scripts());
    }

    @Test
    public void rewardedIsPresentedWithTheRewardBeforeTheDismissal() {
        AdmobObject.loadRewardAd();
        idle();
        AdmobObject.showRewardAd();
        idle();

        // The reward script is expected between the present and the dismissal.
        assertEquals(List.of("nativeCallWillPresentRewardedAd", "nativeCallUserDidEarnReward",
                "nativeCallDidDismissRewardAd"), scripts());
    }

    @Test
    public void appOpenAdIsShownDismissedAndReloaded() {
        AdmobObject.loadAppOpenAd();
        idle();
        AdmobObject.tryToPresentAd();
        idle();
        AdmobObject.tryToPresentAd();
        idle();

        // An app open ad sends no present script, only the dismissal, once per show.
        assertEquals(List.of("nativeCallDidDismissAppOpenAd", "nativeCallDidDismissAppOpenAd"), scripts());
    }

    @Test
    public void showingWithNothingLoadedTellsTheGame() {
        AdmobObject.showInterstitialAd();
        AdmobObject.showRewardAd();
        AdmobObject.tryToPresentAd();
        idle();

        assertEquals(List.of("nativeCallDidFailToPresentInterstitialAd", "nativeCallFailToPresentRewardedAd",
                "nativeCallDidFailToPresentAppOpenAd"), scripts());
    }

    @Test
    public void aSecondPresentWhileAnAdShowsIsIgnoredOrFails() {
        AdmobObject.loadAppOpenAd();
        AdmobObject.loadInterstitialAd();
        idle();
        // Both calls of each kind come before the looper runs, so the second arrives while the
        // first ad is showing. The repeated app open call sends nothing, and the repeated
        // interstitial call sends a failure.
        AdmobObject.tryToPresentAd();
        AdmobObject.tryToPresentAd();
        AdmobObject.showInterstitialAd();
        AdmobObject.showInterstitialAd();
        idle();

        assertEquals(List.of("nativeCallDidDismissAppOpenAd", "nativeCallWillPresentInterstitialAd",
                "nativeCallDidDismissInterstitialAd", "nativeCallDidFailToPresentInterstitialAd"), scripts());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CCBridge methods that the game's scripts called, in order. */
    private static List<String> scripts() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            // Each line must be a whole call: prefix, name, then "();". For example BRIDGE +
            // "nativeCallUserDidEarnReward();" yields nativeCallUserDidEarnReward, the 3 cut from
            // the end being "();".
            assertTrue(item.msg, item.msg.startsWith(BRIDGE) && item.msg.endsWith("();"));
            calls.add(item.msg.substring(BRIDGE.length(), item.msg.length() - 3));
        }
        return calls;
    }
}
