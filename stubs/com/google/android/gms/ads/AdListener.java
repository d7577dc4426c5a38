package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. A banner's events.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
