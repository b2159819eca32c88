package callback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Implemented by the caller of PayManager.queryPurchases2: it says whether subscriptions are
 * supported and receives the owned purchases (in-app and subscriptions merged).
 */
public interface QueryPurchasesListener {

    boolean isSubscriptionSupported();

    void onQueryPurchasesFinished(BillingResult result, List<Purchase> list);
}
