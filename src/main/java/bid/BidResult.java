package bid;

/**
 * One bidder's result of a server auction, read by gson from the answer.
 */
public class BidResult {

    /** The request's adzTag (platform id). */
    private String platformId;

    /** Bid price; 0 or less means no bid. */
    private double price;

    /** Ad markup the SDK loads the bid with. */
    private String payLoad;

    /** Win notice URL. */
    private String nurl;

    /** Loss notice URL. */
    private String lurl;

    public String getPlatformId() {
        return platformId;
    }

    public double getPrice() {
        return price;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }
}
