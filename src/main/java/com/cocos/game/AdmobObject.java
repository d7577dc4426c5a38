/*
 * Connects a Cocos game to Google Mobile Ads through static methods that load and show a bottom
 * banner, interstitial, rewarded and app-open ads. Full-screen events go back to the game by
 * running a JavaScript call on the CCBridge node's component, posted to the game thread.
 * setContext has to run first, because every load, view and show uses the stored context and
 * activity. Each full-screen format holds at most one loaded ad in a static field, and show calls
 * run on the UI thread. A null field makes a show report failure to the game; a dismissal clears
 * the field and requests a fresh ad. The banner is created once and is then only made visible or
 * invisible.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Every field and method is static, so the class works as one process-wide ad manager and is never
 * instantiated in the shown code.
 */
public class AdmobObject {
    /**
     * These three references stay null until setContext runs, and most methods dereference one of
     * them without a check.
     */
    private static CocosActivity mCocos2dxActivity = null;
    private static Activity mActivity = null;
    private static Context mContext =null;
    ///////////////////////Admob/////////////////////////////////
    private static AdView mAdView = null;
    /**
     * This is the container that loadBanner adds to the activity's content; showBottomAd,
     * hideBottomAd and removeAd only change its visibility and do nothing while it is null.
     */
    private static LinearLayout bannerLayout ;
    /**
     * A non-null value means a loaded rewarded ad is waiting to be shown; it is cleared on
     * dismissal, on show failure and on load failure.
     */
    private static RewardedAd rewardedAd;
    /**
     * Follows the same rule as rewardedAd, but for the interstitial format.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * isAdAvailable reads this field; it is set by a successful load and cleared by a dismissal or
     * a show failure.
     */
    private static AppOpenAd appOpenAd = null;
    /**
     * This flag stops overlapping app-open loads: it is set before AppOpenAd.load and reset in
     * both the success and failure callbacks.
     */
    private static boolean isLoadingAd = false;
    /**
     * This flag is true from the moment show is called until dismissal or show failure, and makes
     * a repeated tryToPresentAd return early.
     */
    private static boolean isShowingAd = false;

    /**
     * These ad unit IDs are passed straight to the matching load calls.
     */
    private static String BannerAdId = "YOUR_BANNER_AD_UNIT_ID" ;
    private static String RewardedAdId = "YOUR_REWARDED_AD_UNIT_ID" ;
    private static String InterstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID" ;
    private static String AppOpenAdId = "YOUR_APP_OPEN_AD_UNIT_ID" ;


    /**
     * Stores the context used for building views and loading ads, and the activity used for
     * addContentView, runOnUiThread and show.
     */
    public static void setContext(Context context, Activity activity, CocosActivity cocosActivity) {
        mContext = context;
        mActivity = activity;
        mCocos2dxActivity = cocosActivity;
    }
 
    /**
     * Builds a vertical LinearLayout that wraps a fixed-size AdView, starts loading it, adds it as
     * an overlay on the activity and hides it. A second call adds another layout and repoints both
     * fields to it, so the earlier layout stays attached but the show and hide methods can no
     * longer reach it.
     */
    public static void loadBanner() {
        Log.d("AdMob", "call loadBanner 1111");
        bannerLayout = new LinearLayout(mContext);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);

        // AdSize.BANNER asks for the standard fixed-size banner, not an adaptive size.
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BannerAdId);

        // Create a new ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        Log.d("AdMob", "call loadBanner 3333");
        bannerLayout.addView(mAdView);
        // Start loading the ad.
        mAdView.loadAd(adRequest);

        // Full width, content height and Gravity.BOTTOM together pin the strip to the bottom edge
        // of the game view.
        FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        adParam.gravity = Gravity.BOTTOM;
        mActivity.addContentView(bannerLayout, adParam);
        // The banner is hidden as soon as it is added, so it keeps loading in the background but
        // stays out of sight until showBottomAd is called.
        if (null != bannerLayout)
        {
            bannerLayout.setVisibility(View.INVISIBLE);
        }

        // The banner listener only writes to the log; no banner event reaches the game script.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AdMob", "Banner onAdLoaded");
                // getResponseInfo is read only after a load succeeds, to log which mediation
                // adapter served the ad.
                Log.d("AdMob", "Banner adapter class name: " + mAdView.getResponseInfo().getMediationAdapterClassName());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d("AdMob", "Banner onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("AdMob", "Banner onAdOpened");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("AdMob", "Banner onAdClicked");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("AdMob", "Banner onAdClosed");
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                Log.d("AdMob", "Banner onAdImpression");
            }
        });
    }

    /**
     * The visibility change is posted to the UI thread because callers may be on the game thread;
     * the null check turns this into a no-op if loadBanner never ran.
     */
    public static void showBottomAd() {
        Log.d("AdMob", "showBottomAd");
        mActivity.runOnUiThread(()->{
            if (null != bannerLayout)
            {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mirrors showBottomAd; it hides the banner but keeps the loaded ad attached.
     */
    public static void hideBottomAd() {
        Log.d("AdMob", "hideBottomAd");
        mActivity.runOnUiThread(()->{
            if (null != bannerLayout)
            {
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
    }    

    /**
     * The request is asynchronous: mInterstitialAd only becomes non-null in onAdLoaded. A failed
     * load just logs and leaves the field null without retrying, so the game has to call this
     * again.
     */
    public static void loadInterstitialAd() {
        Log.d("AdMob", "loadInterstitialAd");
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, InterstitialAdId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;

                    Log.i("AdMob", "InterstitialAd onAdLoaded");
                    Log.d("AdMob", "InterstitialAd adapter class name: " + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    // The callback is attached once per loaded ad, so the single show of this ad
                    // reports shown, failed and dismissed events to the game.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d("AdMob", "InterstitialAd was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("AdMob", "InterstitialAd dismissed fullscreen content.");
                                // evalString runs script inside the engine, so the call is handed
                                // to the game thread instead of running on the SDK's callback
                                // thread.
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidDismissInterstitialAd();");
                                    }
                                });
                                // The game is notified first; then the spent ad is dropped and a
                                // replacement is requested, so one ad is usually ready for the
                                // next showInterstitialAd.
                                mInterstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("AdMob", "InterstitialAd failed to show fullscreen content.");
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidFailToPresentInterstitialAd();");
                                    }
                                });
                                // A show failure clears the ad without reloading it, so later
                                // showInterstitialAd calls report failure until loadInterstitialAd
                                // is called again.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("AdMob", "InterstitialAd recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("AdMob", "InterstitialAd showed fullscreen content.");
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallWillPresentInterstitialAd();");
                                    }
                                });
                            }
                        });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    Log.d("AdMob", loadAdError.toString());
                    // Clearing the field here also drops any ad still held from an earlier load.
                    mInterstitialAd = null;
                }
            });
    }

    /**
     * Runs on the UI thread because show needs the activity. If no ad is loaded, it sends the same
     * fail-to-present call as a show error, so the game sees one failure path.
     */
    public static void showInterstitialAd() {
        mActivity.runOnUiThread(()->{
            if (mInterstitialAd != null) {
                Log.d("AdMob", "mInterstitialAd.show.");
                mInterstitialAd.show(mActivity);
            } else {
                Log.d("AdMob", "The interstitial ad wasn't ready yet.");
                CocosHelper.runOnGameThread(new Runnable(){
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidFailToPresentInterstitialAd();");
                    }
                });
            }
        });
    }


    /**
     * Follows the same load, store and callback pattern as loadInterstitialAd, but for the
     * rewarded format and its own CCBridge method names.
     */
    public static void loadRewardAd() {
        Log.d("AdMob", "loadRewardAd");
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mContext, RewardedAdId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    // Hold a reference to the ad.
                    // Use rewardedAd within showRewardAd to show the ad.
                    rewardedAd = ad;
                    Log.d("AdMob", "RewardAd was loaded.");
                    Log.d("AdMob", "RewardAd adapter class name: " + ad.getResponseInfo().getMediationAdapterClassName());
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d("AdMob", "RewardAd was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("AdMob", "RewardAd dismissed fullscreen content.");
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidDismissRewardAd();");
                                    }
                                });
                                // Clearing before reloading keeps a dismissed rewarded ad from
                                // being shown twice and queues the next one.
                                rewardedAd = null;
                                loadRewardAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("AdMob", "RewardAd failed to show fullscreen content.");
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // This method name has no "Did" prefix, unlike the
                                        // interstitial one, so the script component has to define
                                        // exactly nativeCallFailToPresentRewardedAd.
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallFailToPresentRewardedAd();");
                                    }
                                });
                                // As with the interstitial, a show failure does not trigger a
                                // reload.
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("AdMob", "RewardAd recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("AdMob", "RewardAd showed fullscreen content.");
                                CocosHelper.runOnGameThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallWillPresentRewardedAd();");
                                    }
                                });
                            }
                        });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    Log.d("AdMob", loadAdError.toString());
                    rewardedAd = null;
                }
            }); // end of RewardedAd.load.
    }

    /**
     * The reward arrives through the listener passed to show, separately from the full-screen
     * callback. The game gets nativeCallUserDidEarnReward and nativeCallDidDismissRewardAd as two
     * independent calls, and should grant the reward only on the first.
     */
    public static void showRewardAd() {
        mActivity.runOnUiThread(()->{
            if (rewardedAd != null) {
                Log.d("AdMob", "RewardAd showRewardAd.");
                rewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            Log.d("AdMob", "RewardAd The user earned the reward.");
                            CocosHelper.runOnGameThread(new Runnable(){
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallUserDidEarnReward();");
                                }
                            });
                        }
                    });
            } else {
                // With no ad loaded, the game hears the same failure method used for show errors,
                // and no load is started here.
                Log.d("AdMob", "RewardAd wasn't ready yet.");
                CocosHelper.runOnGameThread(new Runnable(){
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallFailToPresentRewardedAd();");
                    }
                });
            }
        });
    }

    /**
     * This only hides the banner, exactly as hideBottomAd does; the AdView stays attached and
     * keeps its ad.
     */
    public static void removeAd() {
        Log.d("AdMob", "removeAd");
        mActivity.runOnUiThread(()->{
            if (null != bannerLayout)
            {
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Returns at once if a load is already running or an ad is already held. For example, two
     * quick tryToPresentAd calls with no ad start only one request, because the second sees
     * isLoadingAd set to true.
     */
    public static void loadAppOpenAd() {
        Log.d("AdMob", "AppOpenAd loadAppOpenAd.");
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        // The portrait orientation constant is fixed here, so the request always asks for a
        // portrait app-open ad.
        AppOpenAd.load(mContext, AppOpenAdId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    // Called when an app open ad has loaded.
                    Log.d("AdMob", "AppOpenAd was loaded.");
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {                
                    // Called when an app open ad has failed to load.
                    Log.d("AdMob", "AppOpenAd onAdFailedToLoad: "+loadAdError.getMessage());
                    // Only the flag is reset, and appOpenAd stays null, so the next loadAppOpenAd
                    // call is free to retry.
                    isLoadingAd = false;
                }
            });
    }

    /**
     * All the work happens on the UI thread in three cases: an ad is already showing (silently
     * ignored), no ad is available (the game is told of a failure and a load starts), or the ad is
     * shown with callbacks attached.
     */
    public static void tryToPresentAd() {
        Log.d("AdMob", "AppOpenAd tryToPresentAd.");
        mActivity.runOnUiThread(()->{
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("Admob", "AppOpenAd The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, load the ad and skip.
            if (!isAdAvailable()) {
                Log.d("Admob", "AppOpenAd The app open ad is not ready yet.");
                CocosHelper.runOnGameThread(new Runnable(){
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidFailToPresentAppOpenAd();");
                    }
                });                
    
                loadAppOpenAd();
                return;
            }
            // The callback is attached on each present, right before show, so it always belongs to
            // the ad about to be shown.
            appOpenAd.setFullScreenContentCallback( new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("Admob", "AppOpenAd dismissed fullscreen content.");
                        CocosHelper.runOnGameThread(new Runnable(){
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidDismissAppOpenAd();");
                            }
                        });                
    
                        // appOpenAd must be cleared before loadAppOpenAd, because otherwise
                        // isAdAvailable would still be true and the reload would return without
                        // requesting anything.
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAppOpenAd();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Admob", adError.getMessage());
                        CocosHelper.runOnGameThread(new Runnable(){
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("cc.find('CCBridge').getComponent('CCBridge').nativeCallDidFailToPresentAppOpenAd();");
                            }
                        });                
    
                        // Same reset order as on dismissal: drop the ad, clear the showing flag,
                        // then request a replacement.
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAppOpenAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("Admob", "AppOpenAd showed fullscreen content.");
                    }
                });
    
            // The flag is set before show, so another tryToPresentAd queued on the UI thread
            // before any callback fires exits at the first check.
            isShowingAd = true;
            appOpenAd.show(mActivity);
        });

    }

    /**
     * This only checks that an ad reference is held, so a loaded app-open ad counts as available
     * for as long as the field keeps it.
     */
    private static boolean isAdAvailable() {
        return appOpenAd != null;
    }

}
