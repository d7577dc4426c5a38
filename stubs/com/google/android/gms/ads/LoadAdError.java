package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. The ad service is not here and every load succeeds, so none is made.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
