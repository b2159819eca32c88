// Stand-in for the Mintegral SDK's MBBidInterstitialVideoHandler, written for this project's
// tests (behaviour in BidInterstitialHandlerBase).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** An interstitial video unit loaded from a won bid. */
public class MBBidInterstitialVideoHandler extends BidInterstitialHandlerBase {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }
}
