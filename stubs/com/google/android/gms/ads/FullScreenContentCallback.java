package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. A full-screen ad's events.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
