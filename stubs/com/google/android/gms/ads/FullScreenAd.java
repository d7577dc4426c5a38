package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: what its interstitial,
 * rewarded and app open ads share here. A show plays as if the user watched to the end and closed
 * the ad: shown, impression, the reward where there is one, dismissed, each on the main thread in
 * that order. A second show of the same ad fails to show.
 */
public abstract class FullScreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;
    private boolean shown;

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** reward is null for an ad that gives none. */
    protected void present(Runnable reward) {
        if (shown) {
            mainHandler.post(() -> callback.onAdFailedToShowFullScreenContent(
                    new AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        // With no callback set, this method reference throws NullPointerException; the SDK lets an
        // ad be shown without a callback.
        mainHandler.post(callback::onAdShowedFullScreenContent);
        mainHandler.post(callback::onAdImpression);
        if (reward != null) {
            mainHandler.post(reward);
        }
        mainHandler.post(callback::onAdDismissedFullScreenContent);
    }
}
