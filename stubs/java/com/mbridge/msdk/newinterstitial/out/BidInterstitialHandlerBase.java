// Stand-in (shared part) of the Mintegral SDK's bid interstitial handlers, written for this
// project's tests. A load from a non-empty bid payload fills unless
// stubs/data/networks.properties says nofill.<unitId>=true; a show plays the ad and closes.
package com.mbridge.msdk.newinterstitial.out;

import android.text.TextUtils;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import stubdata.NetworkData;

/** Load from bid and show of one unit; callbacks are posted on the main looper. */
abstract class BidInterstitialHandlerBase {
    private final String unitId;
    private final MBridgeIds ids;
    private volatile NewInterstitialListener listener;
    private volatile String requestId = "";
    private volatile boolean ready;

    BidInterstitialHandlerBase(String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isBidReady() {
        return ready;
    }

    /** Id of the last filled request. */
    public String getRequestId() {
        return requestId;
    }

    /** Loads the won bid: onLoadCampaignSuccess and onResourceLoadSuccess, or onResourceLoadFail. */
    public void loadFromBid(String bidToken) {
        boolean filled = !TextUtils.isEmpty(bidToken) && NetworkData.fills(unitId);
        NetworkData.post(() -> {
            NewInterstitialListener l = listener;
            if (filled) {
                requestId = NetworkData.nextId("mtg-" + unitId);
                ready = true;
                if (l != null) {
                    l.onLoadCampaignSuccess(ids);
                    l.onResourceLoadSuccess(ids);
                }
            } else {
                ready = false;
                if (l != null) {
                    l.onResourceLoadFail(ids, "no fill");
                }
            }
        });
    }

    /** Shows once: onAdShow, onVideoComplete, onEndcardShow, then onAdCloseWithNIReward and onAdClose. */
    public void showFromBid() {
        boolean wasReady = ready;
        ready = false;
        NetworkData.post(() -> {
            NewInterstitialListener l = listener;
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
                NewInterstitialListener closing = listener;
                if (closing != null) {
                    RewardInfo info = new RewardInfo(true);
                    closing.onAdCloseWithNIReward(ids, info);
                    closing.onAdClose(ids, info);
                }
            });
        });
    }
}
