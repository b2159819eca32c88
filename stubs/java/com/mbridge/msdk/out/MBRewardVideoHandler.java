// Stand-in for the Mintegral SDK's MBRewardVideoHandler, written for this project's tests
// (behaviour in RewardVideoHandlerBase).
package com.mbridge.msdk.out;

import android.content.Context;

import stubdata.NetworkData;

/** A rewarded video unit loaded by the SDK's own request. */
public class MBRewardVideoHandler extends RewardVideoHandlerBase {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        startLoad(NetworkData.fills(unitId));
    }

    public void show() {
        play();
    }
}
