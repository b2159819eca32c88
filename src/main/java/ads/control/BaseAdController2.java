package ads.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.adapters.BaseAdAdapter;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import auction.AuctionCallback;
import auction.AuctionRequest;
import bid.BidRequest;
import bid.BidResult;
import common.PriceFormatter;
import config.BidConfig;
import config.PlatDistribConfig;
import tools.ThreadUtils;
import util.LogUtil;
import util.TimeTaskManager;

/**
 * One-winner bid layer under DauGroupController. A round (setRequestBid) builds the bid adapters
 * of config.bidPlatVirIds, asks the C2S bidders (handleBidder) and the S2S/BKS auctions, and when
 * every bidder answered or the bid timeout passed keeps the highest bid as the win adapter (only
 * priced, not loaded); the others are reported lost and finished. The round ends by calling
 * checkRequestComplete(), where DauGroupController compares the winner with the waterfall and
 * either loads it for real (loadRealWinBid) or drops it (notifyBidResult + setBidFalse).
 * Round bookkeeping runs on the main thread; auction answers are posted there.
 */
public class BaseAdController2 extends BaseAdController {

    private final String TAG = "BaseAdController2 ";

    /** No round possible (no bid config, no network) or nothing happened yet. */
    public static final int STATUS_NO_BID = 0;
    /** A round is in flight. */
    public static final int STATUS_REQUESTING = 1;
    /** The round ended without a bid, or the winner was dropped. */
    public static final int STATUS_BID_FAIL = 2;
    /** The round ended with a winner that is not loaded yet. */
    public static final int STATUS_BID_SUCCESS = 3;
    /** The winner's real load is in flight. */
    public static final int STATUS_LOADING = 4;
    /** The winner is loaded. */
    public static final int STATUS_LOAD_SUCCESS = 5;
    /** The winner's real load failed. */
    public static final int STATUS_LOAD_FAIL = 6;
    /** A bidding ad is on screen: no new round until it closes. */
    public static final int STATUS_SHOWING = 7;

    /** Bid state read by the is*() predicates. */
    public volatile int status = STATUS_NO_BID;

    /** The adapter being shown; set by DauGroupController before startShowAd. */
    public volatile BaseAdAdapter mShowAdapter = null;

    /** Bid round timeout in seconds (config.bidTimeOut); also the bidders' request timeout. */
    public double mBidRequestOutTime = 10.0;

    private List<BidConfig> bidConfigs = null;
    private volatile BaseAdAdapter winAdapter = null;
    /** Every bidder of the running round, keyed by platId. */
    private final ConcurrentHashMap<Integer, BaseAdAdapter> roundAdapters = new ConcurrentHashMap<>();
    /** C2S bidders of the running round that have not answered yet. */
    private final Set<Integer> pendingC2S = ConcurrentHashMap.newKeySet();
    private volatile boolean isS2SBack = true;
    private volatile boolean isBKSBack = true;
    private volatile boolean isDispatching = false;
    private volatile int roundId = 0;
    private final Handler bidHandler = new Handler(Looper.getMainLooper());

    private final Runnable bidTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_REQUESTING && !isDispatching) {
                log("bid round timeout");
                endBidRound(false);
            }
        }
    };

    /**
     * Resets the bid state and reads the bid config.
     */
    public void initBid(Context context) {
        status = STATUS_NO_BID;
        winAdapter = null;
        setBidConfig();
    }

    /**
     * Reads config.bidTimeOut (seconds; non-positive keeps 10 s) and config.bidPlatVirIds.
     */
    public void setBidConfig() {
        if (config != null) {
            if (config.bidTimeOut > 0) {
                mBidRequestOutTime = config.bidTimeOut;
            }
            bidConfigs = config.bidPlatVirIds;
        }
        log(" Bidding 配置:" + bidConfigs);
    }

    private boolean isNoBidConfig() {
        return config == null || bidConfigs == null || bidConfigs.isEmpty();
    }

    /** The platform whose bidding ad is on screen is not bid again. */
    private boolean isSkipBid(int platId) {
        return mShowAdapter != null && mShowAdapter.isBidding() && mShowAdapter.getAdPlatId() == platId;
    }

    /**
     * Starts a bid round. Nothing happens while a round runs, while the winner loads, is loaded or
     * is on screen. Right after this returns, isRequestBidStatus() tells whether a round is in
     * flight.
     */
    public void setRequestBid() {
        log("setRequestBid status " + status + " mShowAdapter " + mShowAdapter);
        if (status == STATUS_REQUESTING || status == STATUS_LOADING || status == STATUS_LOAD_SUCCESS
                || status == STATUS_SHOWING) {
            return;
        }
        // A winner still waiting for the comparison is dropped: the new round replaces it.
        BaseAdAdapter oldWinner = winAdapter;
        winAdapter = null;
        if (oldWinner != null && oldWinner != mShowAdapter) {
            reportLoss(oldWinner, 0);
            oldWinner.finish();
        }
        if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            log("No Net stop bidding");
            status = STATUS_NO_BID;
            return;
        }
        if (isNoBidConfig()) {
            log("无 bidding 配置");
            status = STATUS_NO_BID;
            return;
        }
        final int round = ++roundId;
        status = STATUS_REQUESTING;
        isDispatching = true;
        roundAdapters.clear();
        pendingC2S.clear();
        isS2SBack = true;
        isBKSBack = true;

        List<BaseAdAdapter> c2sAdapters = new ArrayList<>();
        ConcurrentHashMap<Integer, BaseAdAdapter> s2sAdapters = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, BaseAdAdapter> bksAdapters = new ConcurrentHashMap<>();
        for (BidConfig bidConfig : new ArrayList<>(bidConfigs)) {
            if (bidConfig == null || isSkipBid(bidConfig.platformId)) {
                continue;
            }
            BaseAdAdapter adapter = createBidAdapter(bidConfig);
            if (adapter == null) {
                continue;
            }
            AdsBidType bidType = adapter.getBiddingType();
            if (bidType == AdsBidType.C2S) {
                c2sAdapters.add(adapter);
            } else if (bidType == AdsBidType.S2S) {
                s2sAdapters.put(bidConfig.platformId, adapter);
            } else if (bidType == AdsBidType.BKS) {
                bksAdapters.put(bidConfig.platformId, adapter);
            }
        }

        // C2S: registered before handleBidder, since an answer may come back at once.
        for (BaseAdAdapter adapter : c2sAdapters) {
            roundAdapters.put(adapter.getAdPlatId(), adapter);
            pendingC2S.add(adapter.getAdPlatId());
        }
        for (BaseAdAdapter adapter : c2sAdapters) {
            log(" 开始加载 c2s bid adapter " + adapter.getAdPlatId());
            adapter.handleBidder();
        }
        startRemoteBid(round, AdsBidType.S2S, s2sAdapters);
        startRemoteBid(round, AdsBidType.BKS, bksAdapters);
        isDispatching = false;
        reportBidderRequest();

        if (status != STATUS_REQUESTING) {
            return;
        }
        if (isBidRoundAnswered()) {
            // Nobody could bid: the round ends here. The caller goes on with its rotation, so the
            // completion check is posted instead of run inside it; an exploratory caller is told
            // by DauGroupController itself.
            endBidRound(true);
            return;
        }
        bidHandler.removeCallbacks(bidTimeOutRunnable);
        // One extra second lets the bidders' own request timeouts fire first.
        bidHandler.postDelayed(bidTimeOutRunnable, (long) (mBidRequestOutTime * 1000) + 1000);
    }

    private void startRemoteBid(final int round, final AdsBidType bidType,
                                final ConcurrentHashMap<Integer, BaseAdAdapter> adapters) {
        ConcurrentHashMap<Integer, BidRequest> bidders = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, BaseAdAdapter> entry : adapters.entrySet()) {
            BidRequest bidRequest = entry.getValue().handleBidder();
            if (bidRequest != null) {
                bidders.put(entry.getKey(), bidRequest);
                roundAdapters.put(entry.getKey(), entry.getValue());
            } else {
                log(bidType + " adapter cannot bid " + entry.getKey());
            }
        }
        if (bidders.isEmpty()) {
            return;
        }
        log(" start " + bidType + " auction " + bidders.keySet());
        AuctionCallback callback = new AuctionCallback() {
            @Override
            public void onAuctionBack(final List<BidResult> results) {
                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onAuctionBackMain(round, bidType, results, adapters);
                    }
                });
            }
        };
        AuctionRequest auctionRequest = new AuctionRequest(bidders, bidType, mBidRequestOutTime);
        if (bidType == AdsBidType.BKS) {
            isBKSBack = false;
            auctionRequest.startBKSRemoteAuction(callback);
        } else {
            isS2SBack = false;
            auctionRequest.startRemoteAuction(callback);
        }
    }

    private void onAuctionBackMain(int round, AdsBidType bidType, List<BidResult> results,
                                   ConcurrentHashMap<Integer, BaseAdAdapter> adapters) {
        log(bidType + " 请求完成：" + results);
        if (round != roundId || status != STATUS_REQUESTING) {
            log(bidType + " answer of an ended round ignored");
            return;
        }
        if (results != null) {
            for (BidResult bidResult : results) {
                if (bidResult == null) {
                    continue;
                }
                int platId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                BaseAdAdapter adapter = platId != 0 ? adapters.get(platId) : null;
                if (adapter != null && roundAdapters.get(platId) == adapter) {
                    log(bidType + " onBidResult " + platId + " price " + bidResult.getPrice());
                    adapter.onBidResult(bidResult);
                }
            }
        }
        if (bidType == AdsBidType.BKS) {
            isBKSBack = true;
        } else {
            isS2SBack = true;
        }
        checkBidRoundEnd();
    }

    private boolean isBidRoundAnswered() {
        return pendingC2S.isEmpty() && isS2SBack && isBKSBack;
    }

    private void checkBidRoundEnd() {
        if (status == STATUS_REQUESTING && !isDispatching && isBidRoundAnswered()) {
            endBidRound(false);
        }
    }

    /**
     * Keeps the highest bid as the win adapter (status BID_SUCCESS, lose price/plat = the second
     * bid) or marks BID_FAIL, releases the other bidders and calls checkRequestComplete(). A round
     * that ends inside setRequestBid (inRequest) posts the check, and skips it for an exploratory
     * controller.
     */
    private void endBidRound(boolean inRequest) {
        bidHandler.removeCallbacks(bidTimeOutRunnable);
        BaseAdAdapter best = null;
        double secondPrice = 0;
        int secondPlat = -1;
        for (BaseAdAdapter adapter : roundAdapters.values()) {
            double price = adapter.getAdPrice();
            if (price <= 0) {
                continue;
            }
            if (best == null || price > best.getAdPrice()) {
                if (best != null) {
                    secondPrice = best.getAdPrice();
                    secondPlat = best.getAdPlatId();
                }
                best = adapter;
            } else if (price > secondPrice) {
                secondPrice = price;
                secondPlat = adapter.getAdPlatId();
            }
        }
        // The round is closed before the losers are released, so callbacks they may raise while
        // finishing no longer count for it.
        List<BaseAdAdapter> others = new ArrayList<>(roundAdapters.values());
        others.remove(best);
        roundAdapters.clear();
        pendingC2S.clear();
        if (best != null) {
            best.setLosePrice(secondPrice);
            best.setLosePlat(secondPlat);
            winAdapter = best;
            status = STATUS_BID_SUCCESS;
            log("bid round win platId " + best.getAdPlatId() + " price " + best.getAdPrice());
        } else {
            status = STATUS_BID_FAIL;
            log("bid round without bid");
        }
        for (BaseAdAdapter adapter : others) {
            if (adapter.getAdPrice() > 0) {
                reportLoss(adapter, best.getAdPrice());
            } else if (!adapter.isC2SBidding()) {
                adapter.recordAdReqInterReceiveMessage(false);
            }
            adapter.finish();
        }
        if (inRequest) {
            if (isExploratoryController) {
                return;
            }
            bidHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkRequestComplete();
                }
            });
        } else {
            checkRequestComplete();
        }
    }

    /**
     * Reports a loss once; when nothing beat the adapter the reported price is just above its own
     * bid, as in control.DAUCacheBaseBidController.
     */
    private void reportLoss(BaseAdAdapter adapter, double winPrice) {
        double price = winPrice > adapter.getAdPrice() ? winPrice
                : adapter.getAdPrice() + Math.random() / 100 + 0.0001;
        adapter.checkReceiveBidResult(false, price, "wtf", new HashMap<String, String>());
    }

    /**
     * A bid price reported by an adapter (onBidPrice). S2S/BKS prices are read when the auction
     * answers; here only the C2S bidders of the running round are counted as answered.
     */
    public void notifyBidAdapterLoad(BaseAdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        log("notifyBidAdapterLoad platId " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        if (status != STATUS_REQUESTING || !adapter.isC2SBidding()
                || roundAdapters.get(adapter.getAdPlatId()) != adapter) {
            return;
        }
        pendingC2S.remove(adapter.getAdPlatId());
        checkBidRoundEnd();
    }

    /**
     * Load result of a bidding adapter: the winner's real load (LOAD_SUCCESS / LOAD_FAIL), or a C2S
     * bidder of the running round that failed (counted as no bid).
     */
    public void onBidLoad(BaseAdAdapter adapter, boolean isSuccess) {
        if (adapter == null) {
            return;
        }
        log("onBidLoad platId " + adapter.getAdPlatId() + " isSuccess " + isSuccess + " status " + status);
        if (adapter == winAdapter && status == STATUS_LOADING) {
            if (isSuccess && adapter.isLoaded()) {
                status = STATUS_LOAD_SUCCESS;
            } else {
                winAdapter = null;
                status = STATUS_LOAD_FAIL;
                reportLoss(adapter, 0);
                adapter.finish();
            }
            return;
        }
        if (status == STATUS_REQUESTING && roundAdapters.get(adapter.getAdPlatId()) == adapter) {
            if (!isSuccess) {
                pendingC2S.remove(adapter.getAdPlatId());
                checkBidRoundEnd();
            }
            return;
        }
        if (adapter == winAdapter && !isSuccess && status == STATUS_BID_SUCCESS) {
            // A loaded C2S winner that failed before the comparison.
            winAdapter = null;
            status = STATUS_BID_FAIL;
            adapter.finish();
        }
    }

    /**
     * The winner beat the waterfall: its real load starts (status LOADING).
     */
    public void loadRealWinBid(BaseAdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        log("loadRealWinBid platId " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        winAdapter = adapter;
        status = STATUS_LOADING;
        adapter.setStartRealRequest(true);
        adapter.handle(0);
    }

    /** Reports the auction outcome to the winner. */
    public void notifyBidResult(boolean isWin, double price) {
        BaseAdAdapter adapter = winAdapter;
        if (adapter != null) {
            adapter.checkReceiveBidResult(isWin, price, "wtf", new HashMap<String, String>());
        }
    }

    /** The current bid lost or failed: the winner (if still held) is released. */
    public void setBidFalse() {
        BaseAdAdapter adapter = winAdapter;
        winAdapter = null;
        status = STATUS_BID_FAIL;
        if (adapter != null && adapter != mShowAdapter) {
            adapter.finish();
        }
    }

    /** Replaces the win adapter; a dropped winner is reported lost and finished. */
    public void setWinAdapter(BaseAdAdapter adapter) {
        BaseAdAdapter old = winAdapter;
        winAdapter = adapter;
        if (old != null && old != adapter && old != mShowAdapter) {
            reportLoss(old, 0);
            old.finish();
        }
    }

    public BaseAdAdapter getBidWinAdapter() {
        return winAdapter;
    }

    /**
     * A bidding adapter (mShowAdapter) is being shown: it becomes the winner, a running round ends
     * without a result, the win is reported and no new round starts until it closes.
     */
    public void setBidShowStatus() {
        BaseAdAdapter shown = mShowAdapter;
        if (shown == null) {
            return;
        }
        List<BaseAdAdapter> dropped = new ArrayList<>();
        if (status == STATUS_REQUESTING) {
            bidHandler.removeCallbacks(bidTimeOutRunnable);
            dropped.addAll(roundAdapters.values());
            dropped.remove(shown);
            roundAdapters.clear();
            pendingC2S.clear();
        }
        BaseAdAdapter old = winAdapter;
        winAdapter = shown;
        status = STATUS_SHOWING;
        for (BaseAdAdapter adapter : dropped) {
            adapter.finish();
        }
        if (old != null && old != shown) {
            reportLoss(old, shown.getAdPrice());
            old.finish();
        }
        shown.notifyBidPriceHeigh();
        shown.checkReceiveBidResult(true, shown.getAdPrice(), "wtf", new HashMap<String, String>());
    }

    /** The shown winner closed: it is finished and the next round starts. */
    public void closeBid() {
        releaseClosedWinner();
        setRequestBid();
    }

    /** The shown winner of an exploratory controller closed; its next round starts with load(). */
    public void closeExploratoryBid() {
        releaseClosedWinner();
    }

    private void releaseClosedWinner() {
        BaseAdAdapter adapter = winAdapter;
        winAdapter = null;
        status = STATUS_NO_BID;
        if (adapter != null) {
            adapter.finish();
        }
    }

    /**
     * The best loaded request-and-load C2S bidder (of the running round, or the winner) that is
     * not on screen, or null.
     */
    public BaseAdAdapter GetLoadC2SBidAdapter() {
        List<BaseAdAdapter> candidates = new ArrayList<>(roundAdapters.values());
        BaseAdAdapter winner = winAdapter;
        if (winner != null && !candidates.contains(winner)) {
            candidates.add(winner);
        }
        BaseAdAdapter best = null;
        for (BaseAdAdapter adapter : candidates) {
            if (adapter == mShowAdapter || !adapter.isC2SBidding() || !adapter.isRequestAndLoad()
                    || adapter.getAdPrice() <= 0 || !adapter.isLoaded()) {
                continue;
            }
            if (best == null || adapter.getAdPrice() > best.getAdPrice()) {
                best = adapter;
            }
        }
        return best;
    }

    /**
     * Chooses between a loaded C2S bidder and a waterfall adapter: the other one when either is
     * null, else the higher price (a tie goes to the bid).
     */
    public BaseAdAdapter GetCompareC2SPricePlat(BaseAdAdapter c2sAdapter, BaseAdAdapter wfAdapter) {
        if (c2sAdapter == null) {
            return wfAdapter;
        }
        if (wfAdapter == null) {
            return c2sAdapter;
        }
        return c2sAdapter.getAdPrice() >= wfAdapter.getAdPrice() ? c2sAdapter : wfAdapter;
    }

    /** Price of the winner while its real load is in flight, else 0. */
    public double getRealRequestBestPrice() {
        BaseAdAdapter adapter = winAdapter;
        if (status == STATUS_LOADING && adapter != null) {
            return adapter.getAdPrice();
        }
        return 0;
    }

    public boolean isRequestBidStatus() {
        return status == STATUS_REQUESTING;
    }

    public boolean isSuccessBidAd() {
        return status == STATUS_BID_SUCCESS && winAdapter != null;
    }

    public boolean isNoBid() {
        return status == STATUS_NO_BID;
    }

    public boolean isBidFail() {
        return status == STATUS_BID_FAIL;
    }

    public boolean isLoadBidStatus() {
        return status == STATUS_LOADING;
    }

    public boolean isBidLoadSuccess() {
        return status == STATUS_LOAD_SUCCESS && winAdapter != null;
    }

    public boolean isLoadFail() {
        return status == STATUS_LOAD_FAIL;
    }

    /**
     * Tells an exploratory controller that its request ended: only while it is requesting and not
     * stopped, on the main thread.
     */
    public void notifyExploratoryPriceRequestEnd() {
        if (isExploratoryController && isExploratoryPriceRequesting() && !isStopExploratory()) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    notifyGroupRequestEnd();
                }
            });
        }
    }

    /**
     * Stops the running round (timer, bidders); a winner that is loading, loaded or shown is kept.
     */
    public void close() {
        bidHandler.removeCallbacks(bidTimeOutRunnable);
        if (status == STATUS_REQUESTING) {
            roundId++;
            List<BaseAdAdapter> dropped = new ArrayList<>(roundAdapters.values());
            roundAdapters.clear();
            pendingC2S.clear();
            status = STATUS_NO_BID;
            for (BaseAdAdapter adapter : dropped) {
                adapter.finish();
            }
        }
    }

    /** Hook: called when a bid round ends (DauGroupController compares with the waterfall). */
    public void checkRequestComplete() {
    }

    /** Hook: pushes the load state to the caller (overridden by the concrete controllers). */
    public void setVideoStateCallBack() {
    }

    /** Hook: best cached waterfall adapter (DauGroupController). */
    public BaseAdAdapter selectAdapter() {
        return null;
    }

    /** Hook: best ready waterfall adapter (DauGroupController). */
    public BaseAdAdapter getWfReadyBestPriceAdapter() {
        return null;
    }

    /** Factory hook: the concrete controllers build adapters by reflection. */
    public BaseAdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatDistribConfig data) {
        return null;
    }

    /** Builds a bid adapter as control.DAUCacheBaseBidController.createBidAdapter does. */
    private BaseAdAdapter createBidAdapter(BidConfig mBidConfig) {
        Class<?> adapterClass;
        // openRtb 1 picks the class by material and adz type and always bids as S2S.
        if (mBidConfig.openRtb == 1) {
            adapterClass = getClassByOrtbMaterial(mBidConfig.materialType, mBidConfig.adzType);
        } else {
            adapterClass = getClassByBidAdPlatId(mBidConfig.platformId);
        }
        if (adapterClass == null) {
            log("添加 BidAdapter 无此适配器 : " + mBidConfig.platformId);
            return null;
        }
        AdsBidType mBiddingType = mBidConfig.openRtb == 1 ? AdsBidType.S2S : getPlatIdBidType(mBidConfig.platformId);
        PlatDistribConfig mPlatDistribConfig = new PlatDistribConfig();
        mPlatDistribConfig.platId = mBidConfig.platformId;
        mPlatDistribConfig.rate = PriceFormatter.toDouble(mBidConfig.rate);
        mPlatDistribConfig.adIdVals = mBidConfig.adIdVals;
        mPlatDistribConfig.admobPlatVirIds = mBidConfig.platVirIds;
        mPlatDistribConfig.timesLimit = mBidConfig.timesLimit;
        mPlatDistribConfig.showOutTime = mBidConfig.showTimeOut;
        mPlatDistribConfig.sharePercent = mBidConfig.sharePercent;
        mPlatDistribConfig.platType = mBidConfig.platType;
        mPlatDistribConfig.reqInter = mBidConfig.reqInter;
        mPlatDistribConfig.adzPlat = mBidConfig.adzPlat;
        BaseAdAdapter adapter = newDAUAdsdapter(adapterClass, mPlatDistribConfig);
        if (adapter == null) {
            log("adapter null " + mPlatDistribConfig.platId);
            return null;
        }
        adapter.setBiddingType(mBiddingType);
        adapter.setFloorPrice(mBidConfig.floorPrice);
        // Seconds are converted to milliseconds: 10.0 s gives 10000.
        adapter.setReqOutTime(PriceFormatter.toInt(mBidRequestOutTime * 1000.0d, 10000));
        return adapter;
    }

    private void log(String msg) {
        LogUtil.LogDByBiddingDebug(TAG + "-" + AdType + "-" + msg);
    }
}
