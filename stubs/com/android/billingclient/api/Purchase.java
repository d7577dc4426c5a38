package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see a_2): a purchase that the store holds.
 */
public class Purchase {
    final String productId;
    final String productType;
    final String purchaseToken;
    private final String orderId;
    private final int purchaseState;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.orderId = "GPA." + purchaseToken;
        this.purchaseState = purchaseState;
    }

    /** The order id. */
    public String a() {
        return orderId;
    }

    /** The product id. */
    public String b() {
        return productId;
    }

    /** The products bought, here always one. */
    public List<String> c() {
        return Collections.singletonList(productId);
    }

    /** The purchase state: 0 unspecified, 1 purchased, 2 pending. */
    public int d() {
        return purchaseState;
    }

    public String e() {
        return purchaseToken;
    }

    public boolean g() {
        return acknowledged;
    }

    /** Whether it renews itself, as a subscription does. */
    public boolean h() {
        // Here every subs purchase renews, judged by type alone; the library reads the store's
        // record, where a cancelled subscription does not renew.
        return "subs".equals(productType);
    }
}
