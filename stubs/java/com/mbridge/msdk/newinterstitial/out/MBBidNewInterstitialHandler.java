// Stand-in for the Mintegral SDK's MBBidNewInterstitialHandler, written for this project's tests
// (behaviour in BidInterstitialHandlerBase).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** A new-interstitial unit loaded from a won bid. */
public class MBBidNewInterstitialHandler extends BidInterstitialHandlerBase {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }
}
