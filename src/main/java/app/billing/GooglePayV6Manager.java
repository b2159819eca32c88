/*
 * Implements PayManager on the ProductDetails-based calls of the Play Billing library: reading
 * owned purchases, launching a purchase and looking up product details against a BillingClient the
 * caller supplies. Purchase lookup runs an in-app query and, when the listener reports
 * subscription support, a subscription query from inside its callback, then passes one merged list
 * on. A launch wraps one ProductDetails in a single-entry params list, adding an offer token for
 * subscriptions, and reports to PayStatisticUtil and PurchaseFlowTracker. Detail lookups build one
 * product entry per requested id, all of one type.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import callback.DetailsQueryListener;
import callback.QueryPurchasesListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.pay.PayStatisticUtil;

import java.util.ArrayList;
import java.util.List;

import util.LogUtil;
import tracking.PurchaseFlowTracker;

public class GooglePayV6Manager implements PayManager {

    /**
     * Tag for every log line in this class, through both LogUtil and android.util.Log.
     */
    private String logTag = "PayModule-PayManager-GooglePayVersion6";

    @Override
    public void queryPurchases2(final BillingClient billingClient, final QueryPurchasesListener callback) {
        LogUtil.log(logTag, "开始查询已拥有商品" + " queryPurchases");

        // Taken before the in-app query, so the elapsed time logged in its callback excludes the
        // subscription query that may follow.
        final long startTime = System.currentTimeMillis();
        billingClient.queryPurchasesAsync(QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build()
                , new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                        LogUtil.log(logTag, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                        // This branch does not look at the in-app response code: if the
                        // subscription query succeeds, the in-app result is passed on whatever its
                        // code.
                        if (callback.isSubscriptionSupported()) {
                            LogUtil.log(logTag, "support subscriptions");

                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult subsResult, @NonNull List<Purchase> subsList) {
                                    // Only a successful subscription query reaches the listener;
                                    // on any other code the request ends with a log line and no
                                    // callback.
                                    if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Merges in place: 3 in-app and 2 subscription purchases
                                        // reach the listener as one list of 5, in-app entries
                                        // first.
                                        list.addAll(subsList);
                                        LogUtil.log(logTag, "onQueryPurchasesFinished---1");
                                        callback.onQueryPurchasesFinished(result, list);
                                    } else {
                                        Log.e(logTag, "Got an error response trying to query subscription purchases");
                                    }
                                }
                            });
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Skip the subscription purchases query as they are not supported.
                            LogUtil.log(logTag, "Skipped subscription purchases query since they are not supported");
                            LogUtil.log(logTag, "onQueryPurchasesFinished---2");
                            callback.onQueryPurchasesFinished(result, list);
                        } else {
                            // An in-app failure with subscriptions unsupported also ends without
                            // calling the listener.
                            LogUtil.log(logTag, "queryPurchases() got an error response code: " + result.getResponseCode());
                        }
                    }
                });
    }

    @Override
    public void initiatePurchaseFlow2(BillingClient billingClient, Activity activityContext, String skuType, Object productDetails, String accountId) {
        ProductDetails productDetails2 = (ProductDetails) productDetails;
        LogUtil.log(logTag, "根据产品详情想谷歌发起购买：" + "initiatePurchaseFlow() " + productDetails2.toString());

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        // 订阅商品取第一个订阅优惠的 offer token
        if (BillingClient.SkuType.SUBS.equals(productDetails2.getProductType()) && productDetails2.getSubscriptionOfferDetails() != null) {
            // A subscription with offer details launches with the first offer's token; an empty
            // offer list would make get(0) throw IndexOutOfBoundsException.
            productDetailsParamsList.add(BillingFlowParams
                    .ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails2)
                    .setOfferToken(productDetails2.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build());
        } else {
            // In-app products, and subscriptions whose offer details are null, are launched
            // without an offer token.
            productDetailsParamsList.add(BillingFlowParams
                    .ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails2)
                    .build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(skuType)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Recorded after the params are built and before the launch, so launches that then fail
        // are counted too.
        PayStatisticUtil.getInstance().initiatePurchaseFlowStatistic(productDetails2.getProductId(), skuType);
        BillingResult billingResult = billingClient.launchBillingFlow(activityContext, billingFlowParams);

        // A null result counts as failure; each outcome makes three tracker calls, and the failure
        // calls carry the static launchFailedReason as read at this moment.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            PurchaseFlowTracker.onLaunchResult(true, skuType);
            PurchaseFlowTracker.onLaunchResultWithReason(true, skuType, "");
            PurchaseFlowTracker.onLaunchSuccess(skuType);
        } else {
            PurchaseFlowTracker.onLaunchResult(false, skuType);
            PurchaseFlowTracker.onLaunchResultWithReason(false, skuType, PurchaseFlowTracker.launchFailedReason);
            PurchaseFlowTracker.onLaunchFailure(false, skuType, PurchaseFlowTracker.launchFailedReason);
        }
    }

    @Override
    public void querySkuDetails(BillingClient billingClient, String skuType, List<String> productIdList, final DetailsQueryListener callback) {
        // Each id becomes its own Product with the same skuType; e.g. ids a and b with type subs
        // give two subs entries in one query.
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(skuType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                // The response is forwarded unchanged to onProductDetailsResponse rather than to
                // the SkuDetails callback.
                callback.onProductDetailsResponse(result, list);
            }
        });
    }

}
