package com.ads.adapters;

import android.content.Context;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;

import config.AdConfig2;
import util.LogUtil;

/**
 * Attaches Amazon (APS) bids to MAX ads before they load. The Amazon SDK is not part of this
 * build, so no bid is attached and the MAX ads load with their own demand.
 */
public class AmazonSdkManager {
    private static volatile AmazonSdkManager instance;

    private AmazonSdkManager() {
    }

    public static AmazonSdkManager getInstance() {
        if (instance == null) {
            synchronized (AmazonSdkManager.class) {
                if (instance == null) {
                    instance = new AmazonSdkManager();
                }
            }
        }
        return instance;
    }

    public void addMaxAmazonBanner(Context ctx, AdConfig2 adzConfig, MaxAdView adView) {
        LogUtil.LogDByDebug("AmazonSdkManager no Amazon bid for banner " + (adzConfig == null ? "" : adzConfig.adzCode));
    }

    public void addMaxAmazonVideo(Context ctx, AdConfig2 adzConfig, MaxRewardedAd rewardedAd) {
        LogUtil.LogDByDebug("AmazonSdkManager no Amazon bid for video " + (adzConfig == null ? "" : adzConfig.adzCode));
    }
}
