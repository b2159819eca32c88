// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Details of one product, made from its JSON (an entry of billing.json). */
public class ProductDetails {

    private final String originalJson;
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers;

    public ProductDetails(String originalJson) {
        this.originalJson = originalJson;
        JsonObject o = JsonParser.parseString(originalJson).getAsJsonObject();
        productId = o.get("productId").getAsString();
        productType = o.get("type").getAsString();
        if (o.has("subscriptionOfferDetails")) {
            offers = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("subscriptionOfferDetails")) {
                offers.add(new SubscriptionOfferDetails(e.getAsJsonObject().get("offerToken").getAsString()));
            }
        } else {
            offers = null;
        }
    }

    /** The product id. */
    public String getProductId() {
        return productId;
    }

    /** The product type (BillingClient.SkuType). */
    public String getProductType() {
        return productType;
    }

    /** The offers of a subscription; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + originalJson + "'}";
    }

    public static class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        /** The offer token. */
        public String getOfferToken() {
            return offerToken;
        }
    }
}
