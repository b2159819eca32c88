// Stand-in for the Vungle SDK's InterstitialAd, written for this project's tests. A load fills
// unless stubs/data/networks.properties says nofill.<placementId>=true; play reports start and
// impression, then end. Every callback is posted on the main looper.
package com.vungle.ads;

import android.content.Context;

import stubdata.NetworkData;

/** A Vungle interstitial of one placement. */
public class InterstitialAd extends BaseAd {
    /** No-fill error code. */
    private static final int NO_FILL = 10001;
    /** Play without a loaded ad. */
    private static final int NOT_READY = 10002;

    private InterstitialAdListener listener;
    private volatile boolean playable;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads (adMarkup null: no bid payload): onAdLoaded or onAdFailedToLoad. */
    public void load(String adMarkup) {
        NetworkData.post(() -> {
            playable = NetworkData.fills(placementId);
            if (playable) {
                creativeId = NetworkData.nextId("vungle-" + placementId);
            }
            if (listener == null) {
                return;
            }
            if (playable) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailedToLoad(this, new VungleError(NO_FILL, "No fill for " + placementId));
            }
        });
    }

    public boolean canPlayAd() {
        return playable;
    }

    /** Plays once: onAdStart, onAdImpression, then (next message) onAdEnd; else onAdFailedToPlay. */
    public void play(Context context) {
        boolean wasPlayable = playable;
        playable = false;
        NetworkData.post(() -> {
            if (listener == null) {
                return;
            }
            if (!wasPlayable) {
                listener.onAdFailedToPlay(this, new VungleError(NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdStart(this);
            listener.onAdImpression(this);
            NetworkData.post(() -> {
                if (listener != null) {
                    listener.onAdEnd(this);
                }
            });
        });
    }
}
