// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The products of a details query. */
public class QueryProductDetailsParams {

    List<Product> productList = new ArrayList<>();

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = new ArrayList<>(productList);
            return this;
        }

        /**
         * The list is not checked in this stub, so an empty or unset product list builds; Play
         * Billing's build() throws IllegalArgumentException instead.
         */
        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static class Product {

        String productId;
        String productType;

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private final Product product = new Product();

            /** The product id. */
            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            /** The product type (BillingClient.SkuType). */
            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
