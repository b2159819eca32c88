package config;

import java.util.ArrayList;
import java.util.List;

import gson.config.bean.local.VirIds;

/**
 * One bidding platform of an ad zone (element of AdConfig2.bidPlatVirIds).
 */
public class BidConfig {

    public int platformId;

    /** 1 = open RTB bidder, its adapter chosen by materialType and adzType. */
    public int openRtb;
    public int materialType;
    public int adzType;

    public String adIdVals;

    /** Configured eCPM, converted with PriceFormatter.toDouble. */
    public String rate;

    public double floorPrice;

    /** MAX child networks. */
    public List<VirIds> platVirIds = new ArrayList<>();

    public int timesLimit;
    public int showTimeOut;
    public double sharePercent;
    public int platType;
    public int reqInter;
    public int adzPlat;
}
