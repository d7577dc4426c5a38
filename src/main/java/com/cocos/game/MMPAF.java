/*
 * Logs one purchase event per call under TAG; tests read these lines back by index to check what
 * each purchase reported.
 */
package com.cocos.game;

import android.util.Log;

/**
 * Reports purchases to AppsFlyer. AppsFlyer needs the game's account key and a network, neither
 * of which is here, so this writes each purchase event, with AppsFlyer's event and parameter
 * names, to the log under the tag AppsFlyer instead of sending it.
 */
public class MMPAF {
    public static final String TAG = "AppsFlyer";

    /**
     * Unlike GoogleAnalytics, price comes first and as a String, printed exactly as given, with
     * the product id last.
     */
    public static void logAFEventPurchase(String price, String currency, String productId) {
        Log.i(TAG, "af_purchase: af_content_id=" + productId + ", af_currency=" + currency
                + ", af_revenue=" + price);
    }
}
