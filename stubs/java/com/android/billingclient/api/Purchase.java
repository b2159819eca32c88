// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

/** An owned purchase. The stand-in makes none; a test may put some in BillingClient.OWNED_PURCHASES. */
public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
