// Stand-in for the Mintegral SDK's BannerBidRequestParams, written for this project's tests.
package com.mbridge.msdk.mbbid.out;

/** What a banner bid is for. */
public class BannerBidRequestParams {
    final String unitId;

    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        this.unitId = unitId;
    }
}
