package auction;

import java.util.List;

import bid.BidResult;

/**
 * Answer of one server auction; called once per request.
 */
public interface AuctionCallback {

    /** results is null when the auction failed. */
    void onAuctionBack(List<BidResult> results);
}
