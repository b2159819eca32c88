/*
 * Implements PayManager on the SkuDetails-based calls of the Play Billing library: reading owned
 * purchases, launching a purchase and looking up product details, each against a BillingClient
 * passed in by the caller. Purchase lookup chains two asynchronous queries, in-app first and then
 * subscriptions when the listener reports support, and merges both into one list before calling
 * back. Launches are recorded with PayStatisticUtil before the billing screen opens and reported
 * to PurchaseFlowTracker after it. The only instance state is the log tag.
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
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.pay.PayStatisticUtil;

import java.util.List;

import util.LogUtil;
import tracking.PurchaseFlowTracker;

public class GooglePayV4Manager implements PayManager {

    private String logTag = "PayModule-PayManager-GooglePayVersion4";

    @Override
    public void queryPurchases2(final BillingClient billingClient, final QueryPurchasesListener callback) {
        // 记录调用 queryPurchases 时的时间戳，计算执行事件
        final long startTime = System.currentTimeMillis();
        // Stage one covers in-app purchases; the subscription query is started only from inside
        // this callback, so the two never run at the same time and startTime times only this first
        // query.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                LogUtil.log(logTag, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                // 如果支持订阅
                if (callback.isSubscriptionSupported()) {
                    // This branch does not check the in-app response code; whatever it is, it is
                    // handed on with the merged list if the subscription query succeeds.
                    LogUtil.log(logTag, "support subscriptions");
                    // 查询订阅类购买，并入应用内购买列表
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult subsResult, @NonNull List<Purchase> subsList) {
                            // When the subscription query fails, only an error is logged and the
                            // listener is never called for this request.
                            if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Subscription purchases are appended after the in-app entries,
                                // e.g. 2 in-app and 1 subscription purchase reach the listener as
                                // one list of 3.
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
                    // When subscriptions are unsupported and the in-app query failed, the listener
                    // is not called and only the code is logged.
                    LogUtil.log(logTag, "queryPurchases() got an error response code: " + result.getResponseCode());
                }
            }
        });
    }

    @Override
    public void initiatePurchaseFlow2(BillingClient billingClient, Activity activityContext, String skuType, Object productDetails, String accountId) {
        SkuDetails skuDetails = (SkuDetails) productDetails;
        LogUtil.log(logTag, "根据产品详情想谷歌发起购买" + " initiatePurchaseFlow() " + skuDetails.toString());
        // 记录商品拉起购买流程
        PayStatisticUtil.getInstance().initiatePurchaseFlowStatistic(skuDetails.getSku(), skuType);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(skuType)
                .setSkuDetails(skuDetails)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activityContext, billingFlowParams);

        // A null result counts as failure. Each outcome makes three tracker calls: success with an
        // empty reason, failure with the static launchFailedReason as it stands at this moment.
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

    /**
     * All ids share the one skuType, and the billing response is forwarded unchanged to
     * onSkuDetailsResponse.
     */
    @Override
    public void querySkuDetails(BillingClient billingClient, String skuType, List<String> productIdList, final DetailsQueryListener callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIdList).setType(skuType);
        // 异步查询 Google Play 结算控制台中的商品详情。查询完成后调用 DetailsQueryListener 监听器的 onSkuDetailsResponse() 方法。
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                callback.onSkuDetailsResponse(billingResult, skuDetailsList);
            }
        });
    }

}
