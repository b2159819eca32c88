/*
 * Holds one bidder's fields for a server auction: BaseAdAdapter.preLoadBid builds it, and
 * AuctionRequest sends the round's requests together as one JSON list to the auction server.
 */
package bid;

/**
 * One bidder of a server auction. Gson writes it under these field names; every setter returns
 * this so the adapters can chain them.
 */
public class BidRequest {

    /**
     * With the default Gson that AuctionRequest uses, String fields left unset are null and are
     * left out of the JSON, while unset numbers and booleans go out as 0 and false.
     */
    private String adzTag;
    private int adzType;
    private String appId;
    private double bidFloor;
    private String bidFloorCur;
    private int instl;
    private String placementId;
    private String platId;
    /**
     * The underscore name is the JSON key, since Gson names keys after the fields; renaming this
     * field, or zKey, changes what the server receives.
     */
    private boolean s2s_return_floor_price;
    private String sdkVer;
    private String token;
    private String zKey;

    public BidRequest setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public BidRequest setAdzType(int adzType) {
        this.adzType = adzType;
        return this;
    }

    public BidRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BidRequest setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
        return this;
    }

    public BidRequest setBidFloorCur(String bidFloorCur) {
        this.bidFloorCur = bidFloorCur;
        return this;
    }

    /** 1 = interstitial, 0 = rewarded. */
    public BidRequest setInstl(int instl) {
        this.instl = instl;
        return this;
    }

    public BidRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BidRequest setPlatId(String platId) {
        this.platId = platId;
        return this;
    }

    public BidRequest setS2s_return_floor_price(boolean s2s_return_floor_price) {
        this.s2s_return_floor_price = s2s_return_floor_price;
        return this;
    }

    public BidRequest setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
        return this;
    }

    /** The SDK's buyer uid. */
    public BidRequest setToken(String token) {
        this.token = token;
        return this;
    }

    /** The placement code (adzCode). */
    public BidRequest setzKey(String zKey) {
        this.zKey = zKey;
        return this;
    }
}
