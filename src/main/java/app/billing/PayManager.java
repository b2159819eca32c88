package app.billing;

import android.app.Activity;

import callback.DetailsQueryListener;
import callback.QueryPurchasesListener;

import com.android.billingclient.api.BillingClient;

import java.util.List;

/**
 * Each implementation casts productDetails to its own billing type. Callers must pass the details
 * type returned by that same implementation's query.
 */
public interface PayManager {

    // 2-异步查询 Google Play 库存中的购买详情。查询完成后调用 QueryPurchasesListener 监听器的 onQueryPurchasesFinished() 方法
    void queryPurchases2(BillingClient billingClient, final QueryPurchasesListener callback);

    // 2-发起购买
    void initiatePurchaseFlow2(BillingClient billingClient, Activity activityContext, String skuType, Object productDetails, String accountId);

    // 异步查询 Google Play 结算控制台中的商品详情。查询完成后回调 DetailsQueryListener 监听器。
    void querySkuDetails(BillingClient billingClient, String skuType, List<String> productIdList, final DetailsQueryListener callback);

}
