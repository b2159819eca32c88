// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener, written for this project's tests.
package com.applovin.sdk;

/** Display and hide of a zone ad. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
