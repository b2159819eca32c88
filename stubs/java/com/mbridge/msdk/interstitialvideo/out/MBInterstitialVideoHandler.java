// Stand-in for the Mintegral SDK's MBInterstitialVideoHandler, written for this project's tests.
// A load fills unless stubs/data/networks.properties says nofill.<unitId>=true; a show plays the
// video (shown, complete, end card) and closes.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import stubdata.NetworkData;

/** An interstitial video unit; callbacks are posted on the main looper. */
public class MBInterstitialVideoHandler {
    private final String unitId;
    private final MBridgeIds ids;
    private volatile InterstitialVideoListener listener;
    private volatile String requestId = "";
    private volatile boolean ready;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /** Id of the last filled request. */
    public String getRequestId() {
        return requestId;
    }

    /** Loads: onLoadSuccess and onVideoLoadSuccess, or onVideoLoadFail. */
    public void load() {
        NetworkData.post(() -> {
            InterstitialVideoListener l = listener;
            if (NetworkData.fills(unitId)) {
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

    /** Shows once: onAdShow, onVideoComplete, onEndcardShow, then onAdCloseWithIVReward and onAdClose. */
    public void show() {
        boolean wasReady = ready;
        ready = false;
        NetworkData.post(() -> {
            InterstitialVideoListener l = listener;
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
                InterstitialVideoListener closing = listener;
                if (closing != null) {
                    RewardInfo info = new RewardInfo(true);
                    closing.onAdCloseWithIVReward(ids, info);
                    closing.onAdClose(ids, info);
                }
            });
        });
    }
}
