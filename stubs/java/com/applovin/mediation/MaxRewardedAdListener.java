// Stand-in for AppLovin MAX's MaxRewardedAdListener, written for this project's tests.
package com.applovin.mediation;

/** The events of a rewarded ad; during a show they come after onAdDisplayed and before onAdHidden. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
