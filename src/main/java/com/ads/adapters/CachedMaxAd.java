package com.ads.adapters;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import util.LogUtil;

/**
 * A cached MAX interstitial that may still be loading. It listens to the ad's load itself (until
 * an adapter takes the ad over and sets its own listener) and forwards the creative id when it
 * arrives. A failed load leaves the cache.
 */
public class CachedMaxAd implements MaxAdReviewListener {

    private final String key;
    private final MaxInterstitialAd interstitialAd;
    private volatile boolean loaded = false;
    private volatile MaxAd adInfo;
    private volatile String creativeId = "";
    private volatile MaxAdReviewListener reviewListener;

    public CachedMaxAd(String key, MaxInterstitialAd interstitialAd) {
        this.key = key;
        this.interstitialAd = interstitialAd;
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log("onAdLoaded");
                adInfo = maxAd;
                loaded = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log("onAdLoadFailed " + error.getMessage());
                MaxAdCacheManager.removeMaxAds(CachedMaxAd.this.key);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            }
        });
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /** True once the cached ad loaded. */
    public boolean isLoadAds() {
        return loaded;
    }

    /** The ad the load delivered. */
    public MaxAd getAdInfo() {
        return adInfo;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /** The listener the creative id goes to when it arrives later. */
    public void setMaxAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    @Override
    public void onCreativeIdGenerated(@NonNull String id, @NonNull MaxAd ad) {
        creativeId = id;
        MaxAdReviewListener l = reviewListener;
        if (l != null) {
            l.onCreativeIdGenerated(id, ad);
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug("CachedMaxAd " + key + " " + msg);
    }
}
