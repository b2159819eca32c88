// Stand-in for AppLovin MAX's MaxAdRevenueListener, written for this project's tests.
package com.applovin.mediation;

/** Called once per impression, right after onAdDisplayed. */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
