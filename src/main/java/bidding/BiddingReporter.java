package bidding;

import java.util.HashMap;
import java.util.Map;

import report.ReportManager;

/**
 * Reports the prices of MAX fills by other networks under their child placement id. The bid
 * and losing prices saved when such an ad is shown go out with its price report.
 */
public class BiddingReporter {

    private static volatile BiddingReporter instance;

    /** childPid -> {price, losePrice, losePlat} saved at show time. */
    private final Map<String, Object[]> savedPrices = new HashMap<>();

    private BiddingReporter() {
    }

    public static BiddingReporter getInstance() {
        if (instance == null) {
            synchronized (BiddingReporter.class) {
                if (instance == null) {
                    instance = new BiddingReporter();
                }
            }
        }
        return instance;
    }

    /** Saves the shown ad's bid price and its best losing competitor for the child placement. */
    public synchronized void saveBiddingPrice(String childPid, double price, double losePrice, int losePlat) {
        savedPrices.put(childPid, new Object[]{price, losePrice, losePlat});
    }

    /**
     * Sends event "bidding_price": the revenue (micros) of a fill under childPid of the MAX unit
     * maxPid, with the prices saved for childPid at show time (which are then dropped).
     */
    public void reportPrice(String childPid, String priceMicros, String maxPid) {
        Object[] saved;
        synchronized (this) {
            saved = savedPrices.remove(childPid);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", "bidding_price");
        map.put("childPid", childPid);
        map.put("price", priceMicros);
        map.put("maxPid", maxPid);
        if (saved != null) {
            map.put("bidPrice", saved[0]);
            map.put("losePrice", saved[1]);
            map.put("losePlat", saved[2]);
        }
        ReportManager rm = ReportManager.getInstance();
        rm.reportSever(rm.getParam(map));
    }

    /**
     * The creative id known for the child placement. No caller hands creative ids to this
     * reporter, so none is known: null.
     */
    public String getCreativeId(String childPid) {
        return null;
    }
}
