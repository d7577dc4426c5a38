/*
 * Logs one purchase event per call under TAG; tests read these lines back by index to check a
 * purchase's id, currency and price.
 */
package com.cocos.game;

import android.util.Log;

/**
 * Reports purchases to Google Analytics for Firebase. Firebase Analytics is not served here, so
 * this writes each purchase event, with Firebase's event and parameter names, to the log under
 * the tag GoogleAnalytics instead of sending it.
 */
public class GoogleAnalytics {
    public static final String TAG = "GoogleAnalytics";

    public static void logEventPurchase(String productId, String currency, double price) {
        // price is a double and prints in Java's default form, so 0.99 appears as 0.99.
        Log.i(TAG, "purchase: item_id=" + productId + ", currency=" + currency + ", value=" + price);
    }
}
