package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. A load always succeeds, its callback on the main thread after load has
 * returned. show plays as if the user watched to the end and closed the ad: shown, impression,
 * dismissed, each on the main thread in that order. A second show of the same ad fails to show.
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback callback;
    private boolean shown;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            int orientation, AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> callback.onAdFailedToShowFullScreenContent(
                    new AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        main.post(callback::onAdShowedFullScreenContent);
        main.post(callback::onAdImpression);
        main.post(callback::onAdDismissedFullScreenContent);
    }
}
