package config;

/**
 * A MAX child network placement as AdPlatformRegistry resolves it.
 */
public class VirIdsConfig {

    /** 1 = this child network's bids are reported by us. */
    public int bidding;
    public int platformId;
    public int adzPlat;
    public String virId;
}
