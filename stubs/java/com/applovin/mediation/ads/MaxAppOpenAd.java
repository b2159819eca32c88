// Stand-in for AppLovin MAX's MaxAppOpenAd, written for this project's tests (behaviour in
// MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

/** A MAX app-open ad unit. */
public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Drops the ad; no callback follows. */
    public void destroy() {
        clear();
    }
}
