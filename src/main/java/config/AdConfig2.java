package config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of one ad zone ("adz"), the base of every controller's config. Plain public
 * fields, so gson reads a placement's config from JSON. Times are in seconds.
 */
public class AdConfig2 {

    /** Controller type name, written by the controller constructors ("inters", "video", ...). */
    public String AdType;

    /** Placement code, e.g. "INTERSTITAL", "VIDEO", "INTERSTITAL8". */
    public String adzCode;

    /** Zone type; 4 is video (AdzTypeEnum.ADS_TYPE_VIDEO). */
    public int adzType;

    /** Compared with AdzTypeEnum.CUSTOM_ADZ_UNION_TYPE. */
    public int adzUnionType;

    /** 1 = exploratory group with linear back-off retries. */
    public int groupType;

    /** Request-optimisation rule id. */
    public int reqOpzRule;

    /** Report parameters. */
    public String adzId;
    public String setId;
    public String flowGroupId;
    public String rotaId;
    public String adzReserved;
    public String setReserved;
    public String flowGroupReserved;
    public String rotaReserved;

    /** Waterfall platforms. */
    public List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();

    /** Platforms requested alongside the groups, not counted as waterfall loads. */
    public List<PlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();

    /** Bidding platforms. */
    public List<BidConfig> bidPlatVirIds = new ArrayList<>();

    /** Free parameters of the zone, e.g. "Bid_Cache", "s2s_return_floor_price". */
    public Map<String, String> customParams = new HashMap<>();

    /** Minimum revenue per network (key: our platform key of the network) a purchase report needs. */
    public Map<String, Double> priceFilterMap = new HashMap<>();

    /** Bid round timeout (s). */
    public double bidTimeOut;

    /** Price used for a loaded waterfall adapter that reports 0. */
    public double floorPrice;

    /** Retry interval (s). */
    public double reqInterTime;

    /** Total rotation timeout (s). */
    public double reqOutTime;

    /** Per-group request timeout (s). */
    public double skipOutTime;
}
