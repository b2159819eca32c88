// Stand-in for the AppLovin SDK's AppLovinAdClickListener, written for this project's tests.
package com.applovin.sdk;

/** Click on a zone ad. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
