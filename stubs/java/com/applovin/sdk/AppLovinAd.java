// Stand-in for the AppLovin SDK's AppLovinAd, written for this project's tests.
package com.applovin.sdk;

/** An ad loaded for an AppLovin zone. */
public class AppLovinAd {
    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "AppLovinAd{" + zoneId + "}";
    }
}
