// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
// It answers unpaid: no owned purchases, and a launched purchase flow shows nothing and buys nothing.
// Product and SKU details come from stubs/data/billing.json (the folder may be moved with -Dstubs.dir).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes used by the pay code and this stand-in. */
    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    /**
     * Owned purchases by product type. Nothing in main or stubs fills it, so the client answers
     * unpaid; only a test may add purchases here.
     */
    public static final Map<String, List<Purchase>> OWNED_PURCHASES = new ConcurrentHashMap<>();

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = OWNED_PURCHASES.get(skuType);
        List<Purchase> list = owned == null ? new ArrayList<>() : new ArrayList<>(owned);
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    /** Shows nothing and buys nothing: OK when every product of the flow is in the data, else ITEM_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean known = true;
        if (params.skuDetails != null) {
            known = findProduct(params.skuDetails.productId, params.skuDetails.type) != null;
        }
        if (params.productDetailsParamsList != null) {
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                known &= findProduct(p.productDetails.getProductId(), p.productDetails.getProductType()) != null;
            }
        }
        return new BillingResult(known ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String id : params.skusList) {
            JsonObject product = findProduct(id, params.type);
            if (product != null) {
                list.add(new SkuDetails(product.toString()));
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            JsonObject product = findProduct(p.productId, p.productType);
            if (product != null) {
                list.add(new ProductDetails(product.toString()));
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** The product of billing.json with this id and type, or null. */
    private static JsonObject findProduct(String productId, String type) {
        String file = System.getProperty("stubs.dir", "stubs") + "/data/billing.json";
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject();
                if (product.get("productId").getAsString().equals(productId)
                        && product.get("type").getAsString().equals(type)) {
                    return product;
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("billing data not readable: " + file, e);
        }
    }

    /** Listeners are called on the main thread, as the library does. */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
