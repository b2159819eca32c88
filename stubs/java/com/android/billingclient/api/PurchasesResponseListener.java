// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list);
}
