// Stand-in for the Vungle SDK's BaseAd, written for this project's tests.
package com.vungle.ads;

/** An ad of a placement. */
public abstract class BaseAd {
    final String placementId;
    String creativeId = "";

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    /** Creative of the loaded ad ("" before a fill). */
    public String getCreativeId() {
        return creativeId;
    }
}
