package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
