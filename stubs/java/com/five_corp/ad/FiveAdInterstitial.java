// Stand-in for the Five SDK's FiveAdInterstitial, written for this project's tests. A load fills
// unless stubs/data/networks.properties says nofill.<slotId>=true; a show opens full screen,
// reports impression, play and view-through, then closes. Every callback is posted on the main
// looper.
package com.five_corp.ad;

import android.app.Activity;

import stubdata.NetworkData;

/** A Five interstitial of one slot. */
public class FiveAdInterstitial implements FiveAdInterface {
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdInterstitialEventListener eventListener;
    private volatile boolean loaded;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void setEventListener(FiveAdInterstitialEventListener listener) {
        eventListener = listener;
    }

    /** Loads: onFiveAdLoad, or onFiveAdLoadError with NO_AD. */
    public void loadAdAsync() {
        NetworkData.post(() -> {
            loaded = NetworkData.fills(slotId);
            if (loadListener == null) {
                return;
            }
            if (loaded) {
                loadListener.onFiveAdLoad(this);
            } else {
                loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
            }
        });
    }

    /**
     * Shows once: onFullScreenOpen, onImpression, onPlay, onViewThrough, then (next message)
     * onFullScreenClose; without a loaded ad onViewError with INVALID_STATE.
     */
    public void showAd() {
        boolean wasLoaded = loaded;
        loaded = false;
        NetworkData.post(() -> {
            FiveAdInterstitialEventListener l = eventListener;
            if (l == null) {
                return;
            }
            if (!wasLoaded) {
                l.onViewError(this, FiveAdErrorCode.INVALID_STATE);
                return;
            }
            l.onFullScreenOpen(this);
            l.onImpression(this);
            l.onPlay(this);
            l.onViewThrough(this);
            NetworkData.post(() -> {
                if (eventListener != null) {
                    eventListener.onFullScreenClose(this);
                }
            });
        });
    }
}
