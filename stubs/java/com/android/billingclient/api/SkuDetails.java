// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Details of one product, made from its JSON (an entry of billing.json). */
public class SkuDetails {

    private final String originalJson;
    final String productId;
    final String type;

    public SkuDetails(String originalJson) {
        this.originalJson = originalJson;
        JsonObject o = JsonParser.parseString(originalJson).getAsJsonObject();
        productId = o.get("productId").getAsString();
        type = o.get("type").getAsString();
    }

    /** The product id. */
    public String getSku() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
