// Stand-in for AppLovin MAX's MaxAdViewAdListener, written for this project's tests.
package com.applovin.mediation;

/** The events of a banner view. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
