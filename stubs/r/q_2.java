package r;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * the parameters of a purchase query, its product type.
 */
public class q_2 {
    private final String productType;

    private q_2(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public q_2 a() {
            return new q_2(productType);
        }
    }
}
