// Stand-in for AppLovin MAX's MaxNativeAdLoader, written for this project's tests. A load fills
// unless stubs/data/networks.properties says nofill.<adUnitId>=true; rendering binds the assets
// into the view, and a click on that view reports onNativeAdClicked.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import stubdata.NetworkData;

/** Loads native ads of one unit; callbacks are posted on the main looper. */
public class MaxNativeAdLoader {
    /** No-fill error code. */
    private static final int NO_FILL = 204;

    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdReviewListener reviewListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    /** Loads an ad: creative id, then onNativeAdLoaded(null, ad); or onNativeAdLoadFailed. */
    public void loadAd() {
        NetworkData.post(() -> {
            if (!NetworkData.fills(adUnitId)) {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
                }
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, new MaxNativeAd(adUnitId));
            if (reviewListener != null) {
                reviewListener.onCreativeIdGenerated(NetworkData.nextId(adUnitId), ad);
            }
            if (listener != null) {
                listener.onNativeAdLoaded(null, ad);
            }
        });
    }

    /** Binds the ad's assets into the view; a click on the view reports onNativeAdClicked. */
    public void render(MaxNativeAdView view, MaxAd ad) {
        view.bind(ad.getNativeAd());
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNativeAdClicked(ad);
            }
        });
    }

    /** Nothing is held per ad. */
    public void destroy(MaxAd ad) {
    }

    /** Drops the listeners. */
    public void destroy() {
        listener = null;
        reviewListener = null;
    }
}
