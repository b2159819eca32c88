package auction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.AdsBidType;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import bid.BidRequest;
import bid.BidResult;
import common.ConfigStore;
import http.HttpResponse;
import http.RequestBuilder;
import util.LogUtil;

/**
 * One remote auction for the bidders of a bid round. The BidRequests are posted as a JSON list to
 * the auction server named by the settings (S2S: AUCTION_SERVER, BKS: BKS_AUCTION_SERVER) off the
 * main thread; the answer is a JSON list of BidResults. The callback is called exactly once: with
 * the results, with null on any error, or with null when the timeout expires first.
 */
public class AuctionRequest {

    private static final String TAG = "AuctionRequest ";

    /** Only the timeout guards run here; they never block. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "auction-timeout");
        t.setDaemon(true);
        return t;
    });

    private final ConcurrentHashMap<Integer, BidRequest> bidders;
    private final AdsBidType bidType;
    private final long timeoutMs;
    private final AtomicBoolean delivered = new AtomicBoolean(false);
    private volatile ScheduledFuture<?> timeoutFuture;

    /**
     * @param bidders        the round's bid requests keyed by platId
     * @param bidType        S2S or BKS
     * @param timeoutSeconds the round's timeout; a non-positive value means the controllers'
     *                       default of 10 s
     */
    public AuctionRequest(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType bidType, double timeoutSeconds) {
        this.bidders = bidders;
        this.bidType = bidType;
        this.timeoutMs = timeoutSeconds > 0 ? (long) (timeoutSeconds * 1000) : 10000L;
    }

    /** S2S auction. */
    public void startRemoteAuction(AuctionCallback callback) {
        start(ConfigStore.getInstance().getString("AUCTION_SERVER", ""), callback);
    }

    /** BKS auction. */
    public void startBKSRemoteAuction(AuctionCallback callback) {
        start(ConfigStore.getInstance().getString("BKS_AUCTION_SERVER", ""), callback);
    }

    private void start(final String serverUrl, final AuctionCallback callback) {
        final List<BidRequest> requests = new ArrayList<>(bidders.values());
        log(bidType + " auction of " + requests.size() + " bidders to " + serverUrl);
        timeoutFuture = TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                log(bidType + " auction timeout " + timeoutMs + " ms");
                deliver(callback, null);
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(callback, post(serverUrl, requests));
            }
        }, "auction-" + bidType);
        worker.setDaemon(true);
        worker.start();
    }

    private void deliver(AuctionCallback callback, List<BidResult> results) {
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        ScheduledFuture<?> future = timeoutFuture;
        if (future != null) {
            future.cancel(false);
        }
        log(bidType + " auction back " + results);
        if (callback != null) {
            callback.onAuctionBack(results);
        }
    }

    /** Posts the requests and parses the answer; null on any error. */
    private List<BidResult> post(String serverUrl, List<BidRequest> requests) {
        try {
            Gson gson = new Gson();
            RequestBuilder request = new RequestBuilder();
            request.setTimeout((int) timeoutMs);
            HttpResponse answer = request.post(serverUrl, "application/json; charset=UTF-8",
                    gson.toJson(requests).getBytes(StandardCharsets.UTF_8));
            if (answer.getStatus() != HttpURLConnection.HTTP_OK) {
                log(bidType + " auction http " + answer.getStatus());
                return null;
            }
            return gson.fromJson(answer.getBody(), new TypeToken<List<BidResult>>() {
            }.getType());
        } catch (Exception e) {
            log(bidType + " auction error " + e);
            return null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByBiddingDebug(TAG + msg);
    }
}
