package callback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Implemented by the caller of PayManager.querySkuDetails: the V4 manager answers with SkuDetails,
 * the V6 manager with ProductDetails.
 */
public interface DetailsQueryListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
