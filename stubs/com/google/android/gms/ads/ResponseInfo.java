package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. Every ad here comes from this stand-in, which it names as the adapter.
 */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.android.gms.ads stand-in";
    }
}
