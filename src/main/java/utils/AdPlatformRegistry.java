package utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AdConfig2;
import config.BidConfig;
import config.PlatDistribConfig;
import config.VirIdsConfig;
import gson.config.bean.local.VirIds;

/**
 * Maps the child networks that fill a MAX unit to the child platforms configured for that unit
 * (the VirIds of the zone's platform entry whose first ad id is the MAX unit id).
 */
public class AdPlatformRegistry {

    private static volatile AdPlatformRegistry instance;

    /** maxPid + "_" + childPid -> the configured child. */
    private final Map<String, VirIdsConfig> children = new HashMap<>();

    private AdPlatformRegistry() {
    }

    public static AdPlatformRegistry getInstance() {
        if (instance == null) {
            synchronized (AdPlatformRegistry.class) {
                if (instance == null) {
                    instance = new AdPlatformRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The child placement id under which a fill of the MAX unit maxPid is reported: the
     * networkPlacement when the zone configures it as a child of that unit (it is then kept for
     * getMaxVirIdsByUnitid), else null. The network name is not needed for the match.
     */
    public synchronized String getMaxBiddingReportPid(String networkName, String networkPlacement, AdConfig2 adzConfig, String maxPid) {
        if (networkPlacement == null || maxPid == null || adzConfig == null) {
            return null;
        }
        VirIds found = findChild(adzConfig.adPlatDistribConfigs, networkPlacement, maxPid);
        if (found == null) {
            found = findChild(adzConfig.outAdPlatDistribConfigs, networkPlacement, maxPid);
        }
        if (found == null && adzConfig.bidPlatVirIds != null) {
            for (BidConfig bid : adzConfig.bidPlatVirIds) {
                if (bid != null && maxPid.equals(firstId(bid.adIdVals))) {
                    found = match(bid.platVirIds, networkPlacement);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return null;
        }
        VirIdsConfig c = new VirIdsConfig();
        c.bidding = found.getBidding();
        c.platformId = found.getPlatformId();
        c.adzPlat = found.getAdzPlat();
        c.virId = found.getVirId();
        children.put(maxPid + "_" + networkPlacement, c);
        return networkPlacement;
    }

    /** The configured child resolved by getMaxBiddingReportPid for this MAX unit, or null. */
    public synchronized VirIdsConfig getMaxVirIdsByUnitid(String childPid, String maxPid) {
        if (childPid == null || maxPid == null) {
            return null;
        }
        return children.get(maxPid + "_" + childPid);
    }

    private static VirIds findChild(List<PlatDistribConfig> plats, String placement, String maxPid) {
        if (plats == null) {
            return null;
        }
        for (PlatDistribConfig plat : plats) {
            if (plat != null && maxPid.equals(firstId(plat.adIdVals))) {
                VirIds v = match(plat.admobPlatVirIds, placement);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static VirIds match(List<VirIds> ids, String placement) {
        if (ids == null) {
            return null;
        }
        for (VirIds v : ids) {
            if (v != null && placement.equals(v.getVirId())) {
                return v;
            }
        }
        return null;
    }

    private static String firstId(String adIdVals) {
        if (adIdVals == null) {
            return null;
        }
        return adIdVals.split(",")[0].trim();
    }
}
