// Stand-in for AppLovin MAX's MaxNativeAd, written for this project's tests. Its assets come
// from stubs/data/networks.properties (title, body, call to action, icon colour, ratio).
package com.applovin.mediation.nativeAds;

import stubdata.NetworkData;

/** The assets of a loaded native ad. */
public class MaxNativeAd {
    final String title;
    final String body;
    final String callToAction;
    /** The icon image: a plain colour such as #3F51B5 (null: none). */
    final String iconColor;
    private final float mediaContentAspectRatio;

    MaxNativeAd(String adUnitId) {
        title = NetworkData.value("title", adUnitId);
        body = NetworkData.value("body", adUnitId);
        callToAction = NetworkData.value("callToAction", adUnitId);
        iconColor = NetworkData.value("icon", adUnitId);
        mediaContentAspectRatio = (float) NetworkData.number("ratio", adUnitId);
    }

    /** Width / height of the media. */
    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }
}
