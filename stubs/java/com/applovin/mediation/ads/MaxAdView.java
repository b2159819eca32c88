// Stand-in for AppLovin MAX's MaxAdView (banner), written for this project's tests. A real
// FrameLayout: a load fills unless stubs/data/networks.properties says nofill.<adUnitId>=true;
// once loaded and attached to a window it reports the creative id, display and revenue; a click
// on it reports onAdClicked.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import stubdata.NetworkData;

/** A MAX banner view. */
public class MaxAdView extends FrameLayout {
    /** No-fill error code. */
    private static final int NO_FILL = 204;

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MaxAd loadedAd;
    private boolean displayed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (loadedAd != null && listener != null) {
                listener.onAdClicked(loadedAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    /** Extra parameters tune the real SDK's refresh and sizing; the stand-in has neither. */
    public void setExtraParameter(String key, String value) {
    }

    /** The stand-in never refreshes on its own. */
    public void stopAutoRefresh() {
    }

    /** Loads a banner: onAdLoaded, or onAdLoadFailed when the unit has no fill. */
    public void loadAd() {
        NetworkData.post(() -> {
            displayed = false;
            if (NetworkData.fills(adUnitId)) {
                loadedAd = new MaxAd(adUnitId, null);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
                NetworkData.post(this::display);
            } else {
                loadedAd = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
                }
            }
        });
    }

    /** Drops the ad and the listeners. */
    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetworkData.post(this::display);
    }

    /** The impression of the loaded banner, once per load. */
    private void display() {
        MaxAd ad = loadedAd;
        if (ad == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(NetworkData.nextId(adUnitId), ad);
        }
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
