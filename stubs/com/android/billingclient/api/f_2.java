package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the Play billing library (see a_2): a product's details, made from
 * one entry of catalog.json. A one-time product has its offer b() and no subscription offers; a
 * subscription has one offer e() for its base plan, of one pricing phase.
 */
public class f_2 {
    private final String productId;
    private final String productType;
    private final String title;
    private final b_2 oneTimeOffer;
    private final List<e_2> subscriptionOffers;

    f_2(JSONObject entry) throws JSONException {
        productId = entry.getString("productId");
        productType = entry.getString("type");
        title = entry.getString("title");
        long priceMicros = entry.getLong("priceMicros");
        String currency = entry.getString("currency");
        String price = entry.getString("price");
        if (productType.equals("subs")) {
            oneTimeOffer = null;
            subscriptionOffers = Collections.singletonList(new e_2(entry.getString("basePlanId"),
                    new c_2(price, priceMicros, currency)));
        } else {
            oneTimeOffer = new b_2(price, priceMicros, currency);
            subscriptionOffers = null;
        }
    }

    public String a() {
        return title;
    }

    public b_2 b() {
        return oneTimeOffer;
    }

    public String c() {
        return productId;
    }

    /** The product type, inapp or subs. */
    public String d() {
        return productType;
    }

    /** The subscription offers, null for a one-time product. */
    public List<e_2> e() {
        return subscriptionOffers;
    }

    /** A price: formatted price a(), price in micros b(), currency code c(). */
    public static class Price {
        private final String formattedPrice;
        private final long priceMicros;
        private final String currency;

        Price(String formattedPrice, long priceMicros, String currency) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return priceMicros;
        }

        public String c() {
            return currency;
        }
    }

    /** A one-time product's offer. */
    public static class b_2 extends Price {
        b_2(String formattedPrice, long priceMicros, String currency) {
            super(formattedPrice, priceMicros, currency);
        }
    }

    /** A subscription's pricing phase. */
    public static class c_2 extends Price {
        c_2(String formattedPrice, long priceMicros, String currency) {
            super(formattedPrice, priceMicros, currency);
        }
    }

    /** A subscription offer: base plan id a(), offer token b(), pricing phases c(). */
    public static class e_2 {
        private final String basePlanId;
        private final PricingPhases pricingPhases;

        e_2(String basePlanId, c_2 pricingPhase) {
            this.basePlanId = basePlanId;
            this.pricingPhases = new PricingPhases(Collections.singletonList(pricingPhase));
        }

        public String a() {
            return basePlanId;
        }

        /**
         * Made here from the base plan id, while the library returns an opaque token that comes
         * from the store.
         */
        public String b() {
            return "offer:" + basePlanId;
        }

        public PricingPhases c() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<c_2> pricingPhaseList;

        PricingPhases(List<c_2> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<c_2> a() {
            return pricingPhaseList;
        }
    }
}
