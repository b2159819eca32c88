/*
 * Plain mutable holder for one Chartboost Mediation load result: placement name, load id, bid info
 * and the error, if any. Each field has an unchecked getter and setter, and toString prints all
 * four for logging.
 */
package com.ads.adapters;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import java.util.Map;

public class HeliumAdsInfo {
    private String placementName;
    private String loadId;
    private Map<String, String> bidInfo;
    private ChartboostMediationAdException heliumAdError;

    public Map<String, String> getBidInfo() {
        return bidInfo;
    }

    public ChartboostMediationAdException getHeliumAdError() {
        return heliumAdError;
    }

    public String getLoadId() {
        return loadId;
    }

    public String getPlacementName() {
        return placementName;
    }

    /**
     * Keeps the caller's map by reference, so later changes to that map show through getBidInfo.
     */
    public void setBidInfo(Map<String, String> bidInfo) {
        this.bidInfo = bidInfo;
    }

    public void setHeliumAdError(ChartboostMediationAdException heliumAdError) {
        this.heliumAdError = heliumAdError;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "HeliumAdsInfo{" +
                "placementName='" + placementName + '\'' +
                ", loadId='" + loadId + '\'' +
                ", bidInfo=" + bidInfo +
                ", heliumAdError=" + heliumAdError +
                '}';
    }
}
