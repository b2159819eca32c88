// Stand-in for the Mintegral SDK's MBBidRewardVideoHandler, written for this project's tests
// (behaviour in RewardVideoHandlerBase; a bid payload that is empty brings no ad).
package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;

import stubdata.NetworkData;

/** A rewarded video unit loaded from a won bid. */
public class MBBidRewardVideoHandler extends RewardVideoHandlerBase {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public boolean isBidReady() {
        return ready;
    }

    public void loadFromBid(String bidToken) {
        startLoad(!TextUtils.isEmpty(bidToken) && NetworkData.fills(unitId));
    }

    public void showFromBid() {
        play();
    }
}
