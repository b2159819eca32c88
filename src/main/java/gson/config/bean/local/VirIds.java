package gson.config.bean.local;

/**
 * A MAX child network of a platform entry, read by gson from the zone config.
 */
public class VirIds {

    private int bidding;
    private int platformId;
    private int adzPlat;
    private String virId;

    public int getBidding() {
        return bidding;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getAdzPlat() {
        return adzPlat;
    }

    public String getVirId() {
        return virId;
    }
}
