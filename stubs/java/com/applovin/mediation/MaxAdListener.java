// Stand-in for AppLovin MAX's MaxAdListener, written for this project's tests.
package com.applovin.mediation;

/** Load and show events of a MAX ad (called on the main thread). */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
