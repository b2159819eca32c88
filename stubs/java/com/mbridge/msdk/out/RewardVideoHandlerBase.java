// Stand-in (shared part) of the Mintegral SDK's rewarded video handlers, written for this
// project's tests. A load fills unless stubs/data/networks.properties says nofill.<unitId>=true;
// a show plays the video (shown, complete, end card) and closes with the reward.
package com.mbridge.msdk.out;

import stubdata.NetworkData;

/** Load and show of one rewarded video unit; callbacks are posted on the main looper. */
abstract class RewardVideoHandlerBase {
    final String unitId;
    private final MBridgeIds ids;
    private volatile RewardVideoListener listener;
    private volatile String requestId = "";
    volatile boolean ready;

    RewardVideoHandlerBase(String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Id of the last filled request. */
    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return unitId + "_" + requestId;
    }

    /** Loads; {@code filled} is false when the request (or its bid) brought no ad. */
    void startLoad(boolean filled) {
        NetworkData.post(() -> {
            RewardVideoListener l = listener;
            if (filled) {
                requestId = NetworkData.nextId("mtg-" + unitId);
                ready = true;
                if (l != null) {
                    l.onLoadSuccess(ids);
                    l.onVideoLoadSuccess(ids);
                }
            } else {
                ready = false;
                if (l != null) {
                    l.onVideoLoadFail(ids, "no fill");
                }
            }
        });
    }

    /** Shows once: onAdShow, onVideoComplete, onEndcardShow, then onAdClose; or onShowFail. */
    void play() {
        boolean wasReady = ready;
        ready = false;
        NetworkData.post(() -> {
            RewardVideoListener l = listener;
            if (l == null) {
                return;
            }
            if (!wasReady) {
                l.onShowFail(ids, "not ready");
                return;
            }
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            l.onEndcardShow(ids);
            NetworkData.post(() -> {
                RewardVideoListener closing = listener;
                if (closing != null) {
                    closing.onAdClose(ids, new RewardInfo(true));
                }
            });
        });
    }
}
