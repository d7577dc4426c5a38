package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see a_2): the parameters of a billing flow,
 * the product to buy.
 */
public class c_2 {
    final List<b_2> productDetailsParamsList;

    private c_2(List<b_2> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> productDetailsParamsList;

        public Builder b(List<b_2> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public c_2 a() {
            return new c_2(productDetailsParamsList);
        }
    }

    public static class b_2 {
        final f_2 productDetails;

        private b_2(f_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 productDetails;

            public Builder c(f_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** The offer's token; the stand-in sells every offer at its base plan. */
            public Builder b(String offerToken) {
                return this;
            }

            /**
             * Builds without checks; the library requires the product details, and an offer token
             * for a subscription, and throws without them.
             */
            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
