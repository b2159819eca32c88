// Stand-in for the AppLovin SDK's AppLovinAdLoadListener, written for this project's tests.
package com.applovin.sdk;

/** Result of a zone load. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
