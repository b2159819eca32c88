// Stand-in for Google Play Billing (com.android.billingclient) for this project's tests: not the real library.
package com.android.billingclient.api;

/** Outcome of a billing call. */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult: " + responseCode;
    }
}
