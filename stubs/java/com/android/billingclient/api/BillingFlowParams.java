// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

import java.util.List;

/** What a purchase flow is launched for. */
public class BillingFlowParams {

    String accountId;
    String profileId;
    SkuDetails skuDetails;
    List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        /** The obfuscated account id. */
        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        /** The obfuscated profile id. */
        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        /**
         * Returns the builder's one object without any check, so a setter called after build still
         * changes it; the library's build throws IllegalArgumentException when no product details
         * were set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {

        ProductDetails productDetails;
        String offerToken;

        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            /**
             * No check here; the library throws when the product details are missing.
             */
            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
