// Stand-in for AppLovin MAX's MaxAdReviewListener, written for this project's tests.
package com.applovin.mediation;

/** Receives the creative id of an ad when it is displayed (native ads: when loaded). */
public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
