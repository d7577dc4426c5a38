package com.android.billingclient.api;

/**
 * Part of the stand-in for the Play billing library (see a_2): the result of a call, its response
 * code b() and debug message a().
 */
public class d_2 {
    private final int responseCode;
    private final String debugMessage;

    d_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public String a() {
        return debugMessage;
    }

    public int b() {
        return responseCode;
    }
}
