package com.ads.adapters;

import com.applovin.mediation.MaxAd;

import config.AdConfig2;
import util.LogUtil;
import utils.AdPlatformRegistry;

/**
 * Resolves the child placement id under which a MAX fill by another network is reported (the
 * same lookup the MAX adapters do when the ad loads).
 */
public class ReportPidResolver {

    private ReportPidResolver() {
    }

    public static String getReportPid(MaxAd ad, AdConfig2 adzConfig, boolean isBidding) {
        String networkName = ad.getNetworkName() == null ? "" : ad.getNetworkName();
        String pid = AdPlatformRegistry.getInstance().getMaxBiddingReportPid(networkName, ad.getNetworkPlacement(), adzConfig, ad.getAdUnitId());
        LogUtil.LogDByDebug("ReportPidResolver " + networkName + " bidding " + isBidding + " pid " + pid);
        return pid;
    }
}
