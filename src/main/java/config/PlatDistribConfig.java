package config;

import java.util.ArrayList;
import java.util.List;

import gson.config.bean.local.VirIds;

/**
 * One platform entry of an ad zone: a waterfall platform from the config, or a bid platform built
 * from a BidConfig.
 */
public class PlatDistribConfig {

    /** Platform id (the adapters' ADPLAT_* ids). */
    public int platId;

    /** Comma-separated SDK ids, adapter specific. */
    public String adIdVals;

    /** Waterfall group the platform is requested in; the controllers request the groups in turn. */
    public int groupId = 1;

    /** Configured eCPM. */
    public double rate;

    /** MAX child networks. */
    public List<VirIds> admobPlatVirIds = new ArrayList<>();

    public int timesLimit;
    public int showOutTime;
    public double sharePercent;
    public int platType;
    public int reqInter;
    public int adzPlat;
}
