// Stand-in (shared part) of AppLovin MAX's full-screen ads (interstitial, rewarded, app open),
// written for this project's tests. A load fills unless stubs/data/networks.properties says
// nofill.<adUnitId>=true; a show reports the creative id, display and revenue, then hides.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import stubdata.NetworkData;

/** Load and show of one MAX full-screen ad unit; every callback is posted on the main looper. */
abstract class MaxFullscreenAd {
    /** No-fill error code. */
    private static final int NO_FILL = 204;
    /** Show without a loaded ad. */
    private static final int NOT_READY = -24;

    final String adUnitId;
    volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile MaxAdReviewListener reviewListener;
    private volatile MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    /** Loads an ad: onAdLoaded, or onAdLoadFailed when the unit has no fill. */
    public void loadAd() {
        NetworkData.post(() -> {
            MaxAdListener l = listener;
            if (NetworkData.fills(adUnitId)) {
                MaxAd ad = new MaxAd(adUnitId, null);
                loadedAd = ad;
                if (l != null) {
                    l.onAdLoaded(ad);
                }
            } else {
                loadedAd = null;
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Shows the loaded ad once: creative id, onAdDisplayed, revenue, the rewarded events of
     * {@link #onShown}, then onAdHidden in the next message. Without an ad: onAdDisplayFailed.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        NetworkData.post(() -> {
            if (ad == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(null, new MaxError(NOT_READY, "Ad not ready"));
                }
                return;
            }
            if (reviewListener != null) {
                reviewListener.onCreativeIdGenerated(NetworkData.nextId(adUnitId), ad);
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            NetworkData.post(() -> {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            });
        });
    }

    /** Events of the format between display and hide; none by default. */
    void onShown(MaxAd ad) {
    }

    /** Drops the loaded ad and the listeners. */
    void clear() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }
}
