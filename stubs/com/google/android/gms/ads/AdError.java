package com.google.android.gms.ads;

/**
 * Part of the stand-in for the Google Mobile Ads SDK, which is not served: only what AdmobObject
 * calls. Why an ad could not be shown.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Here toString gives plain text, whereas the SDK's AdError gives a JSON string.
        return "AdError " + code + ": " + message;
    }
}
