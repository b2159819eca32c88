// Stand-in for AppLovin MAX's MaxReward, written for this project's tests.
package com.applovin.mediation;

/** The reward passed to {@link MaxRewardedAdListener#onUserRewarded}; the project reads nothing from it. */
public class MaxReward {
}
