// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog, written for this project's tests.
// Showing an ad reports it displayed, then hidden, each posted on the main looper.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import stubdata.NetworkData;

/** Shows loaded zone ads full screen. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** Nobody clicks a full-screen ad here, so the listener is never called. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /** Shows the ad: adDisplayed, then (next message) adHidden. */
    public void showAndRender(AppLovinAd ad) {
        NetworkData.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            NetworkData.post(() -> {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            });
        });
    }
}
