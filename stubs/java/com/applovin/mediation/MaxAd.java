// Stand-in for AppLovin MAX's MaxAd, written for this project's tests. The filling network, its
// placement and the revenue come from stubs/data/networks.properties.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

import stubdata.NetworkData;

/** One filled MAX ad of a unit. */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final String revenuePrecision;
    private final MaxNativeAd nativeAd;

    /** The fill of {@code adUnitId}; {@code nativeAd} is null for the full-screen and banner formats. */
    public MaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
        networkName = NetworkData.value("network", adUnitId);
        String placement = NetworkData.value("placement", adUnitId);
        networkPlacement = placement != null ? placement : adUnitId;
        revenue = NetworkData.number("revenue", adUnitId);
        revenuePrecision = NetworkData.value("precision", adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    /** Revenue of one impression in USD. */
    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{" + adUnitId + ", " + networkName + ", " + revenue + "}";
    }
}
