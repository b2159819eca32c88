// Stand-in for the AppLovin SDK's AppLovinAdService, written for this project's tests. A zone
// fills unless stubs/data/networks.properties says nofill.<zoneId>=true.
package com.applovin.sdk;

import stubdata.NetworkData;

/** Loads ads of AppLovin zones. */
public class AppLovinAdService {
    /** No-fill error code. */
    private static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    /** Loads the next ad of the zone; the listener is called on the main looper. */
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        NetworkData.post(() -> {
            if (NetworkData.fills(zoneId)) {
                listener.adReceived(new AppLovinAd(zoneId));
            } else {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
