package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see a_2): the products that a product
 * details query asks for.
 */
public class g_2 {
    final List<b_2> productList;

    private g_2(List<b_2> productList) {
        this.productList = productList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> productList;

        /**
         * Takes any list; the library's setter throws IllegalArgumentException on an empty list or
         * on one that mixes product types.
         */
        public Builder b(List<b_2> productList) {
            this.productList = productList;
            return this;
        }

        public g_2 a() {
            return new g_2(productList);
        }
    }

    /** One product asked for: its id and type. */
    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
