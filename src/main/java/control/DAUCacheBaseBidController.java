/*
 * Runs rounds of bidding for one ad type and keeps a small cache of loaded, priced ads. A round
 * starts in setRequestBid: it builds fresh adapters from the bid configs, sorts them into C2S, BKS
 * and S2S groups, and trims the cache. It then uses one background thread to ask C2S adapters to
 * bid directly and to send BKS and S2S bids through a remote auction. Priced adapters wait in a
 * price-ordered pool, and tryStartRealRequest promotes the highest ones to real loads so that
 * cached plus loading adapters stay near the Bid_Cache count; onBidLoad moves successful loads
 * into the cache. Adapters that lose, fail or are trimmed get a loss report and are queued in
 * needFinishBidAdapters, which is emptied with finish() at the next round's trim.
 */
package control;

import common.PriceFormatter;

import android.content.Context;

import com.ads.adapters.BaseAdAdapter;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import config.BidConfig;
import config.PlatDistribConfig;
import bid.BidRequest;
import bid.BidResult;
import auction.AuctionCallback;
import auction.AuctionRequest;
import util.LogUtil;
import util.TimeTaskManager;

/**
 * In this class newDAUAdsdapter returns null, so createBidAdapter builds no adapter and every
 * round ends at once unless that method is overridden.
 */
public class DAUCacheBaseBidController extends ads.control.BaseAdController
{
    public final String TAG = "DAUCacheBaseBidController ";
    /**
     * Single worker thread. The round dispatch and every real load (handle(0)) run here in
     * submission order, so a real load queued during dispatch waits until dispatch returns.
     */
    private ScheduledExecutorService timeThreadPool = Executors.newSingleThreadScheduledExecutor();
    /**
     * Adapters in flight, keyed by platform id. An entry is added when a bid is sent and kept
     * while the adapter waits in the price pool or loads. It is removed when the bid is zero, the
     * load ends or the adapter is dropped from the pool. A key here blocks a new bid for that
     * platform.
     */
    public ConcurrentHashMap<Integer, BaseAdAdapter> requestCachePlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Pool of adapters that bid above zero but have not started a real load, keyed by price so
     * lastKey() is the highest bid; equal prices are nudged apart in putBidCachePriceAdapter.
     */
    public ConcurrentSkipListMap<Double, BaseAdAdapter> bidCachePriceAdapters = new ConcurrentSkipListMap<>();
    /**
     * Loaded ads ready to show, keyed by platform id. Its size is compared against Bid_Cache, and
     * a platform present here is not bid again.
     */
    public ConcurrentHashMap<Integer, BaseAdAdapter> cacheBidAdapters = new ConcurrentHashMap<>();
    /**
     * Adapters waiting to be finished; filled from many paths and emptied only in
     * dumpUnnecessaryCacheAdapter, after finish() has run on each one.
     */
    public ConcurrentHashMap<Integer, BaseAdAdapter> needFinishBidAdapters = new ConcurrentHashMap<>();
    /**
     * Highest price in cacheBidAdapters, 0 when it is empty. Raised in onBidLoad and recomputed by
     * setCacheBannerBestPrice; it also serves as a floor for loss reports.
     */
    public double cacheBestPrice = 0.0;
    /**
     * Adapter currently showing; while it is bidding, no new round starts and its platform is
     * skipped.
     */
    public volatile BaseAdAdapter mShowAdapter = null;
    private List<BidConfig> bidConfigs = null;
    /**
     * Each group flag is true when no bid of that group is outstanding. BKS and S2S drop to false
     * when their remote auction starts and return in its callback. C2S drops when a C2S bid goes
     * out and returns when c2sRequestCount falls below 1.
     */
    private boolean isBKSBack = true;
    private boolean isS2SBack = true;
    private boolean isC2SBack = true;
    /**
     * C2S bids sent minus C2S prices received; reset to 0 when a round starts.
     */
    private int c2sRequestCount = 0;
    public volatile boolean isBidRequesting = false;
    /**
     * Price folded into loss reports by checkReceiveBidFailResult; reset to 0 at each trim.
     */
    private double lastShowPrice = 0.0;
    /**
     * Passed to AuctionRequest as is and to each adapter multiplied by 1000 as milliseconds.
     */
    public double mBidRequestOutTime = 10.0; // 单位为：s

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Copies the bid timeout and platform bid configs from config; with config null, both keep
     * their previous values.
     */
    public void setBidConfig() {
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
        log(" Bidding 配置:" + bidConfigs);
    }

    /**
     * Linear search that returns the first config whose platformId matches; null when nothing
     * matches or there are no configs.
     */
    private BidConfig getDAUBiddingConfig(int platId) {
        if (bidConfigs != null && !bidConfigs.isEmpty()) {
            for (BidConfig mBidConfig : bidConfigs) {
                if (mBidConfig.platformId == platId) {
                    return mBidConfig;
                }
            }
        }
        return null;
    }

    /**
     * True when a round has nothing to bid with; setRequestBid then ends the round at once.
     */
    public boolean isNoBidConfig() {
        return (config == null || bidConfigs == null || bidConfigs.isEmpty());
    }

    /**
     * Filter applied to each adapter before it bids. The checks run in order and the first failing
     * one is logged: already in flight, platform showing and bidding, the adapter's own show
     * limits, its request interval, and already cached.
     */
    private boolean canRequestCacheBid(BaseAdAdapter adapter) {
        if (requestCachePlatIdAdapters.containsKey(adapter.getAdPlatId())) {
            log("跳过请求正在请求平台：" + adapter.getAdPlatId());
            return false;
        }

        if (isSkipCacheBid(adapter.getAdPlatId())) {
            log("跳过正在请求正在展示平台：" + adapter.getAdPlatId());
            return false;
        }
        if (!adapter.canShowFourLimit()) {
            log(" 达到四类限制：" + adapter.getAdPlatId() + " 跳过该平台");
            return false;
        }

        if (!adapter.canReqInterAd()) {
            log("达到请求间隔限制，跳过该平台 " + adapter.getAdPlatId());
            return false;
        }
        BaseAdAdapter cacheCanShowAdapter = cacheBidAdapters.get(adapter.getAdPlatId());
        if (cacheCanShowAdapter != null) {
            log("平台已缓冲，跳过请求该平台 " + cacheCanShowAdapter.getAdPlatId());
            return false;
        }
        return true;
    }

    // 请流程
    private void setBidRequestConfig(ConcurrentHashMap<Integer, BaseAdAdapter> mBKSBidPlatIdAdapters,
                                     ConcurrentHashMap<Integer, BaseAdAdapter> mS2SBidPlatIdAdapters,
                                     ConcurrentHashMap<Integer, BaseAdAdapter> mC2SBidWholePlatIdAdapters,
                                     ConcurrentHashMap<Integer, BaseAdAdapter> mC2SBidNoWholePlatIdAdapters) {
        // A brand-new adapter is built for every config on each round, and configs that
        // createBidAdapter cannot build are skipped. A duplicate platformId overwrites the earlier
        // adapter in its group map, and other bid types are ignored. C2S is split on
        // isRequestAndLoad: those adapters load as soon as they are priced, while the others join
        // the price pool first.
        for (int i = 0; i < bidConfigs.size(); i++) {
            BidConfig mBidConfig = bidConfigs.get(i);
            BaseAdAdapter adapter = createBidAdapter(mBidConfig);
            if (adapter != null) {
                AdsBidType mBiddingType = adapter.getBiddingType();
                if (mBiddingType.equals(AdsBidType.S2S)) {
                    mS2SBidPlatIdAdapters.put(mBidConfig.platformId, adapter);
                } else if (mBiddingType.equals(AdsBidType.C2S)) {
                    if (adapter.isRequestAndLoad()) {
                        mC2SBidWholePlatIdAdapters.put(mBidConfig.platformId, adapter);
                    } else {
                        mC2SBidNoWholePlatIdAdapters.put(mBidConfig.platformId, adapter);
                    }
                } else if (mBiddingType.equals(AdsBidType.BKS)) {
                    mBKSBidPlatIdAdapters.put(mBidConfig.platformId, adapter);
                }
            }
        }
        log(" C2S 一体：" + mC2SBidWholePlatIdAdapters);
        log(" C2S 非一体：" + mC2SBidNoWholePlatIdAdapters);
        log(" BKS：" + mBKSBidPlatIdAdapters);
        log(" S2S：" + mS2SBidPlatIdAdapters);
    }

    /**
     * Trims the cache before a round. Example: Bid_Cache 2 with five cached adapters priced 0.3,
     * 0.5, 0.9, 1.1 and 1.4 gives removeCount 3; the ascending sort puts 0.3, 0.5 and 0.9 first,
     * and those three are removed, reported lost and queued. Because bidCacheCount is at least 1,
     * sortList.size() exceeds removeCount whenever removeCount is positive.
     */
    private void dumpUnnecessaryCacheAdapter() {
        int bidCacheCount = getBidCacheCount();
        int removeCount = cacheBidAdapters.size() - bidCacheCount;
        double realRequestBestPrice = getRealRequestBestPrice();
        if (removeCount > 0) {
            List<BaseAdAdapter> sortList = getCacheAdapterSortList();
            if (sortList.size() > removeCount) {
                for (int i = 0; i < removeCount; i++) {
                    int removePlatId = sortList.get(i).getAdPlatId();
                    BaseAdAdapter removeAdapter = cacheBidAdapters.get(removePlatId);
                    cacheBidAdapters.remove(removePlatId);
                    if (removeAdapter != null) {
                        checkReceiveBidFailResult(removeAdapter, realRequestBestPrice);
                        needFinishBidAdapters.put(removeAdapter.getAdPlatId(), removeAdapter);
                    }
                    log("移除低价缓存平台 " + removePlatId + " bidCacheCount " + bidCacheCount + " removeCount "
                            + removeCount + " cacheSize " + cacheBidAdapters.size());
                }
            }
        }
        // Adapters still in the price pool from the last round never loaded. They leave the
        // request pool, are reported lost and queued, and the pool is emptied so the new round
        // starts with no stale bids.
        for (BaseAdAdapter bidCachePriceAdapter : bidCachePriceAdapters.values()) {
            if (bidCachePriceAdapter != null) {
                requestCachePlatIdAdapters.remove(bidCachePriceAdapter.getAdPlatId());
                checkReceiveBidFailResult(bidCachePriceAdapter, realRequestBestPrice);
                needFinishBidAdapters.put(bidCachePriceAdapter.getAdPlatId(), bidCachePriceAdapter);
                log("移除已出价 但未真实请求平台 platId " + bidCachePriceAdapter.getAdPlatId());
            }
        }
        bidCachePriceAdapters.clear();
        // cacheBestPrice is recomputed only after the removals above, so the loss reports just
        // sent still used the old best price.
        setLastShowPrice(0.0);
        setCacheBannerBestPrice();
        // Every queued adapter is finished here and the queue is cleared, whether it came from
        // this trim or from earlier callbacks.
        for (BaseAdAdapter adapter : needFinishBidAdapters.values()) {
            log("销毁平台：" + adapter.getAdPlatId());
            adapter.finish();
        }
        needFinishBidAdapters.clear();
    }

    /**
     * The loss price is the highest of the best in-flight real-load price, lastShowPrice and
     * cacheBestPrice. Example: with a best of 1.2, an adapter bidding 0.8 is told 1.2. An adapter
     * bidding 1.5 gets 1.5 plus a small random amount instead, so the reported price always
     * exceeds the adapter's own bid.
     */
    private void checkReceiveBidFailResult(BaseAdAdapter removeAdapter, double realRequestBestPrice) {
        double bestPrice = Math.max(realRequestBestPrice, Math.max(getLastShowPrice(), cacheBestPrice));
        Map<String, String> map = new HashMap<>();
        if (bestPrice > removeAdapter.getAdPrice()) {
            removeAdapter.checkReceiveBidResult(false, bestPrice, "wtf", map);
        } else {
            removeAdapter.checkReceiveBidResult(false, getRandomOverflowPrice(removeAdapter.getAdPrice()), "wtf", map);
        }
    }

    /**
     * Math.random() lies in [0,1), so the result lies in [originPrice + 0.0001, originPrice +
     * 0.0101); for example, 1.5 becomes a value from 1.5001 up to just under 1.5101.
     */
    private double getRandomOverflowPrice(double originPrice) {
        return originPrice + Math.random() / 100 + 0.0001;
    }

    /**
     * Target count of cached plus loading adapters, read from the Bid_Cache custom param with 1 as
     * the fallback argument; any value below 1 becomes 1. It dereferences config.customParams, so
     * config must be non-null here.
     */
    private Integer getBidCacheCount() {
        int bidCacheCount = PriceFormatter.toInt(config.customParams.get("Bid_Cache"), 1);
        log("getBidCacheCount Bid_Cache（最小为1）" + bidCacheCount);
        if (bidCacheCount >= 1) {
            return bidCacheCount;
        }
        return 1;
    }

    /**
     * Bubble sort of a snapshot of the cache, cheapest first, so dumpUnnecessaryCacheAdapter
     * removes from the front.
     */
    private List<BaseAdAdapter> getCacheAdapterSortList() {
        int i;
        List<BaseAdAdapter> mSortLists = new ArrayList<>(cacheBidAdapters.values());
        int len = mSortLists.size();
        for (i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - i - 1; j++) {
                if (mSortLists.get(j).getAdPrice() > mSortLists.get(j + 1).getAdPrice()) {
                    BaseAdAdapter lastAdapter = mSortLists.get(j);
                    mSortLists.set(j, mSortLists.get(j + 1));
                    mSortLists.set(j + 1, lastAdapter);
                }
            }
        }
        return mSortLists;
    }

    /**
     * Sorts in place with the highest price first, and equal prices compare as 0. Any exception
     * from the sort is swallowed and the list keeps whatever order it then has.
     */
    private void sortList(List<BaseAdAdapter> sortLists) {
        if (sortLists.isEmpty()) {
            return;
        }
        try {
            Collections.sort(sortLists, new Comparator<BaseAdAdapter>() {
                @Override
                public int compare(BaseAdAdapter o1, BaseAdAdapter o2) {
                    return (o1.getAdPrice() - o2.getAdPrice()) > 0 ? -1 : o1.getAdPrice() == o2.getAdPrice() ? 0 : 1;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Called after a cached adapter priced adPrice is dropped. cacheBestPrice is recomputed only
     * when that adapter held the best price, using exact double equality.
     */
    public void filterCache(double adPrice) {
        if (adPrice == cacheBestPrice) {
            setCacheBannerBestPrice();
        }
    }


    /**
     * The groups are built first; if all four are empty the round ends without trimming the cache.
     * Otherwise the cache is trimmed on the caller's thread. Dispatch then runs on the worker
     * thread: C2S request-and-load first, then other C2S, BKS and S2S. The round is marked
     * finished right after dispatch, before any bid result returns, and isBidRequestFinish tracks
     * the outstanding results.
     */
    private void startRequestCacheBid() {
        ConcurrentHashMap<Integer, BaseAdAdapter> mBKSBidPlatIdAdapters = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, BaseAdAdapter> mS2SBidPlatIdAdapters = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, BaseAdAdapter> mC2SBidWholePlatIdAdapters = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, BaseAdAdapter> mC2SBidNoWholePlatIdAdapters = new ConcurrentHashMap<>();
        setBidRequestConfig(mBKSBidPlatIdAdapters, mS2SBidPlatIdAdapters,
                mC2SBidWholePlatIdAdapters, mC2SBidNoWholePlatIdAdapters);
        boolean canRequestWholeBid = !mC2SBidWholePlatIdAdapters.isEmpty();
        boolean canRequestNoWholeBid = !mBKSBidPlatIdAdapters.isEmpty() || !mS2SBidPlatIdAdapters.isEmpty()
                || !mC2SBidNoWholePlatIdAdapters.isEmpty();
        log(" canRequestWholeBid：" + canRequestWholeBid + " canRequestNoWholeBid：" + canRequestNoWholeBid);
        if (!canRequestNoWholeBid && !canRequestWholeBid) {
            bidRequestFinish();
            return;
        }
        dumpUnnecessaryCacheAdapter();
        timeThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // With exploration stopped, the task returns before any dispatch and before its
                // bidRequestFinish call.
                if (isStopExploratory()) {
                    return;
                }
                startRequestC2SCacheBid(mC2SBidWholePlatIdAdapters);
                startRequestC2SCacheBid(mC2SBidNoWholePlatIdAdapters);
                startRequestBKSCacheBid(mBKSBidPlatIdAdapters);
                startRequestS2SCacheBid(mS2SBidPlatIdAdapters);
                bidRequestFinish();
            }
        });
    }

    /**
     * Sends each eligible C2S bid without waiting; prices come back through onAdBidPrice and are
     * counted against c2sRequestCount. The map is then cleared. Adapters that failed the filter
     * are dropped without being queued for finish.
     */
    private void startRequestC2SCacheBid(ConcurrentHashMap<Integer, BaseAdAdapter> mAdapters) {
        for (Map.Entry<Integer, BaseAdAdapter> adapterEntry : mAdapters.entrySet()) {
            int platId = adapterEntry.getKey();
            BaseAdAdapter adapter = adapterEntry.getValue();
            if (canRequestCacheBid(adapter)) {
                // Set per adapter, so C2S is marked outstanding only when at least one bid
                // actually goes out.
                isC2SBack = false;
                c2sRequestCount++;
                log(" 开始加载 c2s bid adapter " + platId);
                requestCachePlatIdAdapters.put(adapter.getAdPlatId(), adapter);
                adapter.handleBidder();
            }
        }
        mAdapters.clear();
    }

    /**
     * Only one S2S auction runs at a time; while one is out, this round's S2S adapters are
     * discarded. handleBidder is called only for adapters that pass the filter, and an adapter
     * joins the request pool only when it returns a non-null BidRequest. The map is handed to the
     * auction, whose callback uses it to match results.
     */
    private void startRequestS2SCacheBid(ConcurrentHashMap<Integer, BaseAdAdapter> mAdapters) {
        if (!isS2SBack) {
            log("S2S组请求中，不发起请求");
            mAdapters.clear();
            return;
        }
        ConcurrentHashMap<Integer, BidRequest> mBidders = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, BaseAdAdapter> adapterEntry : mAdapters.entrySet()) {
            int platId = adapterEntry.getKey();
            BaseAdAdapter adapter = adapterEntry.getValue();

            BidRequest bidRequest = null;
            if (canRequestCacheBid(adapter)) {
                bidRequest = adapter.handleBidder();
            }

            if (bidRequest != null) {
                log(" 开始加载 s2s bid adapter " + platId);
                requestCachePlatIdAdapters.put(platId, adapter);
                mBidders.put(platId, bidRequest);
            }
        }
        // With no bidders no auction starts, and isS2SBack stays true.
        if (!mBidders.isEmpty()) {
            startS2SRemoteBid(mBidders, AdsBidType.S2S, mAdapters);
        }
    }

    /**
     * BKS counterpart of startRequestS2SCacheBid, following the same steps and guarded by
     * isBKSBack.
     */
    private void startRequestBKSCacheBid(ConcurrentHashMap<Integer, BaseAdAdapter> mAdapters) {
        if (!isBKSBack) {
            mAdapters.clear();
            log("BKS请求中，不发起请求");
            return;
        }
        ConcurrentHashMap<Integer, BidRequest> mBidders = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, BaseAdAdapter> adapterEntry : mAdapters.entrySet()) {
            int platId = adapterEntry.getKey();
            BaseAdAdapter adapter = adapterEntry.getValue();
            BidRequest bidRequest = null;
            if (canRequestCacheBid(adapter)) {
                bidRequest = adapter.handleBidder();
            }

            if (bidRequest != null) {
                log(" 开始加载 bks bid adapter " + platId);
                requestCachePlatIdAdapters.put(platId, adapter);
                mBidders.put(platId, bidRequest);
            }
        }
        if (!mBidders.isEmpty()) {
            startBKSRemoteBid(mBidders, AdsBidType.BKS, mAdapters);
        }
    }


    /**
     * Marks BKS outstanding, then runs the remote auction with the round's timeout. In the
     * callback each result's platform id is parsed with 0 as the fallback, and results with id 0
     * or an id not in the map are ignored. Matched adapters receive their result through
     * onBidResult before the prices are read below.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType mAdsBidType,
                                   ConcurrentHashMap<Integer, BaseAdAdapter> mBKSBidPlatIdAdapters) {
        log(" startBKSRemoteBid");
        isBKSBack = false;
        AuctionRequest auctionRequest = new AuctionRequest(bidders, mAdsBidType, mBidRequestOutTime);
        auctionRequest.startBKSRemoteAuction(new AuctionCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" BKS 请求完成：" + results);
                List<Integer> keys = new ArrayList<Integer>(bidders.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (bidResult != null) {
                            int resultPlatId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            log(" get bks Adapter platId:" + resultPlatId);
                            if (resultPlatId != 0) {
                                BaseAdAdapter bksAdapter = mBKSBidPlatIdAdapters.get(resultPlatId);
                                if (bksAdapter != null) {
                                    log("startBKSRemoteBid get onBidResult:" + resultPlatId + " price " + bidResult.getPrice());
                                    bksAdapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }

                // Prices are judged for each bidder key that was sent, not for each result, so a
                // bidder with no result keeps the price it already had. A price of 0 or less means
                // no bid: recordAdReqInterReceiveMessage(false) is called, the adapter is queued
                // for finish and its platform leaves the request pool.
                for (Integer key : keys) {
                    BaseAdAdapter bksAdapter = mBKSBidPlatIdAdapters.get(key);
                    if (bksAdapter != null) {
                        if (bksAdapter.getAdPrice() <= 0) {
                            bksAdapter.recordAdReqInterReceiveMessage(false);
                            needFinishBidAdapters.put(bksAdapter.getAdPlatId(), bksAdapter);
                            requestCachePlatIdAdapters.remove(bksAdapter.getAdPlatId());
                            log("startBKSRemoteBid 出价为0 丢弃请求池：bksAdapter " + bksAdapter.getAdPlatId());
                        } else {
                            putBidCachePriceAdapter(bksAdapter.getAdPrice(), bksAdapter);
                            log("startBKSRemoteBid 出价成功 加入出价池：bksAdapter " + bksAdapter.getAdPlatId());
                        }
                    }
                }
                // Promotion runs before the flag is reset, so the pool already holds this
                // auction's bidders when tryStartRealRequest ranks them.
                tryStartRealRequest();
                mBKSBidPlatIdAdapters.clear();
                isBKSBack = true;
            }
        });
    }

    /**
     * S2S counterpart of startBKSRemoteBid; it calls startRemoteAuction and isS2SBack, but
     * otherwise follows the same steps.
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType mAdsBidType,
                                   ConcurrentHashMap<Integer, BaseAdAdapter> mS2SBidPlatIdAdapters) {
        log(" startS2SRemoteBid");
        isS2SBack = false;
        AuctionRequest auctionRequest = new AuctionRequest(bidders, mAdsBidType, mBidRequestOutTime);
        auctionRequest.startRemoteAuction(new AuctionCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" S2S 请求完成：" + results);
                List<Integer> keys = new ArrayList<Integer>(bidders.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (bidResult != null) {
                            int resultPlatId = PriceFormatter.toInt(bidResult.getPlatformId(), 0);
                            log(" get s2sAdapter platId:" + resultPlatId);
                            if (resultPlatId != 0) {
                                BaseAdAdapter s2sAdapter = mS2SBidPlatIdAdapters.get(resultPlatId);
                                log(" get s2sAdapter:" + s2sAdapter);
                                if (s2sAdapter != null) {
                                    log("startS2SRemoteBid get onBidResult:" + resultPlatId + " price " + bidResult.getPrice());
                                    s2sAdapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }

                // Same per-key judgement as the BKS callback: no price means queue for finish and
                // free the platform, while a positive price enters the pool.
                for (Integer key : keys) {
                    BaseAdAdapter s2sAdapter = mS2SBidPlatIdAdapters.get(key);
                    if (s2sAdapter != null) {
                        if (s2sAdapter.getAdPrice() <= 0) {
                            s2sAdapter.recordAdReqInterReceiveMessage(false);
                            needFinishBidAdapters.put(s2sAdapter.getAdPlatId(), s2sAdapter);
                            requestCachePlatIdAdapters.remove(s2sAdapter.getAdPlatId());
                            log("startS2SRemoteBid 出价为0 丢弃请求池：s2sAdapter " + s2sAdapter.getAdPlatId());
                        } else {
                            putBidCachePriceAdapter(s2sAdapter.getAdPrice(), s2sAdapter);
                            log("startS2SRemoteBid 出价成功 加入出价池：s2sAdapter " + s2sAdapter.getAdPlatId());
                        }
                    }
                }
                tryStartRealRequest();
                mS2SBidPlatIdAdapters.clear();
                isS2SBack = true;
            }
        });
    }

    /**
     * C2S price callback; non-C2S adapters are ignored. Example: with two bids out the count is 2,
     * the first price drops it to 1 and the second to 0, which sets isC2SBack. A positive price
     * loads at once for request-and-load adapters and enters the pool otherwise. Zero or less
     * queues the adapter for finish and frees its platform.
     */
    public void onAdBidPrice(BaseAdAdapter bidAdapter) {
        if (bidAdapter == null) {
            log("onAdBidPrice adapter null");
            return;
        }
        log(" onAdBidPrice platId " + bidAdapter.getAdPlatId() + " price " + bidAdapter.getAdPrice());
        if (bidAdapter.isC2SBidding()) {
            c2sRequestCount--;
            if (c2sRequestCount < 1) {
                isC2SBack = true;
            }
            if (bidAdapter.getAdPrice() > 0) {
                if (bidAdapter.isRequestAndLoad()) {
                    startRealRequest(bidAdapter);
                } else {
                    putBidCachePriceAdapter(bidAdapter.getAdPrice(), bidAdapter);
                    tryStartRealRequest();
                }
            } else {
                needFinishBidAdapters.put(bidAdapter.getAdPlatId(), bidAdapter);
                requestCachePlatIdAdapters.remove(bidAdapter.getAdPlatId());
            }
        }
    }

    /**
     * Real-load result. The platform leaves the request pool in every case. Loaded material enters
     * the cache and raises cacheBestPrice. A success whose material is not loaded is handled like
     * a failure: loss report, finish queue, and tryStartRealRequest to fill the freed slot from
     * the pool. The first log line dereferences adapter, so it must be non-null.
     */
    public void onBidLoad(boolean isSuccess, BaseAdAdapter adapter) {
        log("是否真实请求成功 isSuccess " + isSuccess + " 素材是否过期 " + adapter.isLoaded() + " platId："
                + adapter.getAdPlatId());
        requestCachePlatIdAdapters.remove(adapter.getAdPlatId());
        if (isSuccess) {
            if (adapter.isLoaded()) {
                cacheBestPrice = Math.max(adapter.getAdPrice(), cacheBestPrice);
                cacheBidAdapters.put(adapter.getAdPlatId(), adapter);
            } else {
                checkReceiveBidFailResult(adapter, getRealRequestBestPrice());
                needFinishBidAdapters.put(adapter.getAdPlatId(), adapter);
                tryStartRealRequest();
            }

        } else {
            checkReceiveBidFailResult(adapter, getRealRequestBestPrice());
            needFinishBidAdapters.put(adapter.getAdPlatId(), adapter);
            tryStartRealRequest();
        }
    }

    /**
     * The flag is set before the load is queued, so the counts in tryStartRealRequest and
     * getRealRequestBestPrice include this adapter at once. Nothing happens when exploration is
     * stopped.
     */
    private void startRealRequest(final BaseAdAdapter bidAdapter) {
        if (bidAdapter == null || isStopExploratory()) {
            return;
        }
        log("startRealRequest plat " + bidAdapter.getAdPlatId() + " price " + bidAdapter.getAdPrice());
        bidAdapter.setStartRealRequest(true);
        timeThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                bidAdapter.handle(0);
            }
        });
    }

    /**
     * Decides which priced pool adapters start real loads. First it fills free slots with the
     * highest bids, then it starts any bid beating the current threshold, and finally, when the
     * cache holds at most Bid_Cache adapters and is non-empty, it drops the rest. Every path is
     * skipped while exploration is stopped.
     */
    private void tryStartRealRequest() {
        if (isStopExploratory()) {
            return;
        }
        int bidCacheCount = getBidCacheCount();
        double bidRequestLimitPrice = 0;
        double bidRequestBiggestPrice = 0;
        int realRequestCount = 0;
        // 当前平台中最小的价格和最大的出价
        for (BaseAdAdapter adapter : requestCachePlatIdAdapters.values()) {
            if (adapter.isStartRealRequest()) {
                realRequestCount++;
                if (bidRequestLimitPrice == 0 || adapter.getAdPrice() < bidRequestLimitPrice) {
                    bidRequestLimitPrice = adapter.getAdPrice();
                }
                if (bidRequestBiggestPrice == 0 || adapter.getAdPrice() > bidRequestBiggestPrice) {
                    bidRequestBiggestPrice = adapter.getAdPrice();
                }
            }
        }
        // Free slots are Bid_Cache minus cached minus loading. Example: Bid_Cache 2 with one
        // cached adapter and none loading gives 1, so with a pool of 0.5, 0.8 and 1.2 only 1.2
        // starts.
        int canStartAdapterCount = bidCacheCount - cacheBidAdapters.size() - realRequestCount;
        if (canStartAdapterCount > 0) {
            // 需要真实请求一个最高价获取
            for (int i = 0; i < canStartAdapterCount; i++) {
                // Reading lastKey on each pass starts the highest remaining bids first; once the
                // pool is empty the remaining passes do nothing.
                if (!bidCachePriceAdapters.isEmpty()) {
                    Double lastKey = bidCachePriceAdapters.lastKey();
                    BaseAdAdapter maxAdapter = bidCachePriceAdapters.get(lastKey);
                    if (maxAdapter != null) {
                        if (maxAdapter.getAdPrice() < bidRequestLimitPrice) {
                            bidRequestLimitPrice = maxAdapter.getAdPrice();
                        }
                        if (maxAdapter.getAdPrice() > bidRequestBiggestPrice) {
                            bidRequestBiggestPrice = maxAdapter.getAdPrice();
                        }
                        bidCachePriceAdapters.remove(lastKey);
                        startRealRequest(maxAdapter);
                    } else {
                        // 不可能
                        bidCachePriceAdapters.remove(lastKey);
                        break;
                    }
                }
            }
        }

        // Second pass: a pool bid also starts when it beats the threshold from
        // getLimitationMinimumCacheAndRealRequestPrice, which is computed once before the loop. A
        // pool head that fails to beat it stays in place, so later passes see the same head and
        // start nothing more. Continuing the example: 1.2 loading and 0.9 cached give a threshold
        // of 0.9, so 0.8 stays.
        int size = bidCachePriceAdapters.size();
        double cacheCanRealPrice = getLimitationMinimumCacheAndRealRequestPrice(bidCacheCount);
        for (int i = 0; i < size; i++) {
            if (!bidCachePriceAdapters.isEmpty()) {
                Double lastKey = bidCachePriceAdapters.lastKey();
                BaseAdAdapter maxAdapter = bidCachePriceAdapters.get(lastKey);
                if (maxAdapter != null) {
                    if (maxAdapter.getAdPrice() > bidRequestBiggestPrice) {
                        bidRequestBiggestPrice = maxAdapter.getAdPrice();
                    }
                    if (maxAdapter.getAdPrice() > cacheCanRealPrice) {
                        bidCachePriceAdapters.remove(lastKey);
                        startRealRequest(maxAdapter);
                    }
                } else {
                    // 不可能
                    bidCachePriceAdapters.remove(lastKey);
                    break;
                }
            }
        }
        // When the cache holds between one and Bid_Cache adapters, every remaining pool entry is
        // dropped, taken out of the request pool, reported lost against the highest price seen
        // above and queued for finish.
        int excessCacheCount = cacheBidAdapters.size() - bidCacheCount;
        if (excessCacheCount <= 0 && !cacheBidAdapters.isEmpty()) {
            // Continuing the example, excessCacheCount is 1 - 2 = -1 with a non-empty cache, so
            // 0.5 and 0.8 are removed and reported lost at 1.2.
            for (Double oneKey : bidCachePriceAdapters.keySet()) {
                if (oneKey != null) {
                    BaseAdAdapter doneAdapter = bidCachePriceAdapters.get(oneKey);
                    bidCachePriceAdapters.remove(oneKey);
                    if (doneAdapter != null) {
                        requestCachePlatIdAdapters.remove(doneAdapter.getAdPlatId());
                        checkReceiveBidFailResult(doneAdapter, bidRequestBiggestPrice);
                        needFinishBidAdapters.put(doneAdapter.getAdPlatId(), doneAdapter);
                    }
                }
            }
        }
    }

    /**
     * Returns the bidCacheCount-th highest price among loading and cached adapters, the lowest of
     * them when there are fewer, and 0 when there are none. Example: loading 1.2 and cached 0.9
     * and 0.4 sort to [1.2, 0.9, 0.4], so Bid_Cache 2 gives 0.9 and Bid_Cache 5 gives 0.4. A
     * platform that is both loading and cached keeps only the cached adapter after putAll.
     */
    public double getLimitationMinimumCacheAndRealRequestPrice(int bidCacheCount) {
        if (bidCacheCount <= 0) {
            return 0;
        }
        ConcurrentHashMap<Integer, BaseAdAdapter> compareAdapters =
                new ConcurrentHashMap<Integer, BaseAdAdapter>(requestCachePlatIdAdapters);
        for (BaseAdAdapter adapter : compareAdapters.values()) {
            // Adapters still waiting in the price pool are removed from the copy;
            // ConcurrentHashMap allows removal while its values are iterated.
            if (!adapter.isStartRealRequest()) {
                compareAdapters.remove(adapter.getAdPlatId());
            }
        }
        compareAdapters.putAll(cacheBidAdapters);
        if (compareAdapters.isEmpty()) {
            return 0;
        }
        List<BaseAdAdapter> sortLists = new ArrayList<BaseAdAdapter>(compareAdapters.values());
        sortList(sortLists);
        if (sortLists.isEmpty()) {
            return 0;
        }
        if (sortLists.size() >= bidCacheCount) {
            return sortLists.get(bidCacheCount - 1).getAdPrice();
        } else {
            return sortLists.get(sortLists.size() - 1).getAdPrice();
        }
    }


    /**
     * Highest price among adapters with a real load in flight, 0 when there are none, returned
     * boxed as a Double.
     */
    public Double getRealRequestBestPrice() {
        double mMaxbidRequestBiggestPrice = 0;
        for (BaseAdAdapter adapter : requestCachePlatIdAdapters.values()) {
            if (adapter.isStartRealRequest()) {
                if (adapter.getAdPrice() > mMaxbidRequestBiggestPrice) {
                    mMaxbidRequestBiggestPrice = adapter.getAdPrice();
                }
            }
        }
        return mMaxbidRequestBiggestPrice;
    }

    /**
     * On a key collision the method adds price/1,000,000 and retries recursively until a free key
     * is found. Example: if 2.0 is taken it tries 2.000002, and if that is taken too, about
     * 2.000004. The adapter's getAdPrice is unchanged, so later comparisons use the real bid.
     * Callers pass only positive prices, so each retry moves the key upward. With exploration
     * stopped the adapter is not stored.
     */
    private void putBidCachePriceAdapter(double price, BaseAdAdapter adapter) {
        if (isStopExploratory()) {
            return;
        }
        Double key = price;
        if (bidCachePriceAdapters.containsKey(price)) {
            key = price + price / 1000000f;
            putBidCachePriceAdapter(key, adapter);
        } else {
            bidCachePriceAdapters.put(key, adapter);
        }
    }

    /**
     * OpenRTB configs (openRtb == 1) choose the adapter class by material and adz type and always
     * bid as S2S; other configs choose both class and bid type by platform id. Returns null when
     * the config is null or no class matches. The config's distribution fields are copied into a
     * PlatDistribConfig for newDAUAdsdapter.
     */
    private BaseAdAdapter createBidAdapter(BidConfig mBidConfig) {
        if (mBidConfig == null) {
            return null;
        }
        Class<?> adapterClass;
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
        if (adapter != null) {
            adapter.setBiddingType(mBiddingType);
            adapter.setFloorPrice(mBidConfig.floorPrice);
            // Seconds to milliseconds: a timeout of 10.0 gives 10000, and 10000 is also the
            // fallback argument.
            adapter.setReqOutTime(PriceFormatter.toInt(mBidRequestOutTime * 1000.0d, 10000));
            return adapter;
        }
        log("adapter null " + mPlatDistribConfig.platId);
        return null;
    }

    public boolean isBidRequesting() {
        return isBidRequesting;
    }

    /**
     * Called both at round start and at round finish. Only the start clears the C2S outstanding
     * count; the finish runs right after dispatch, while the C2S bids are still out.
     */
    public void setBidRequesting(boolean requestBid) {
        this.isBidRequesting = requestBid;
        if (requestBid) {
            this.isC2SBack = true;
            c2sRequestCount = 0;
        }
    }

    /**
     * Clears isBidRequesting on the calling thread, then runs checkRequestComplete on the main
     * looper. It is reached from the worker thread when dispatch ends, or from the caller's thread
     * on early exits.
     */
    private void bidRequestFinish() {
        log(" bidRequestFinish ");
        setBidRequesting(false);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkRequestComplete();
            }
        });
    }

    /**
     * This is an empty hook, run on the main thread after every round finishes.
     */
    public void checkRequestComplete() {

    }

    /**
     * True only when no C2S price, BKS auction or S2S auction is outstanding; it can stay false
     * after isBidRequesting has already been cleared.
     */
    public boolean isBidRequestFinish() {
        return isC2SBack && isS2SBack && isBKSBack;
    }

    /**
     * Skips the platform of the showing adapter while that adapter is bidding, so no second bid
     * for that platform starts meanwhile.
     */
    private boolean isSkipCacheBid(int requestPlatId) {
        if (mShowAdapter != null && (mShowAdapter.isBidding()) && mShowAdapter.getAdPlatId() == requestPlatId) {
            log("展示平台需要跳过请求 requestPlatId " + requestPlatId);
            return true;
        } else {
            log("可以请求无需跳过：requestPlatId " + requestPlatId);
            return false;
        }
    }

    /**
     * Round entry point, refused while a round runs or while the showing adapter is bidding. The
     * round is marked started before the no-network and no-config checks so those exits also go
     * through bidRequestFinish. reportBidderRequest runs after startRequestCacheBid returns, even
     * when that call ended the round at once.
     */
    public void setRequestBid() {
        log("startRequestBid isBidRequesting " + isBidRequesting + " mShowAdapter " + mShowAdapter);
        if (isBidRequesting() || (mShowAdapter != null && mShowAdapter.isBidding())) {
            return;
        }
        setBidRequesting(true);
        if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            log("No Net stop bidding bid 请求结束");
            bidRequestFinish();
            return;
        }
        if (isNoBidConfig()) {
            log("无 bidding 配置 bid 请求结束");
            bidRequestFinish();
            return;
        }
        log("开始 请求 bidding ");
        startRequestCacheBid();
        reportBidderRequest();
    }

    /**
     * Returns the highest-priced cached adapter whose material is still loaded, keeping the first
     * one seen on ties, or null when none qualify. The winner stays in the cache, and
     * cacheBestPrice is recomputed at the end.
     */
    public BaseAdAdapter getBidBestPriceAdapter() {
        BaseAdAdapter mBestPriceAdapter = null;
        for (BaseAdAdapter adapter : cacheBidAdapters.values()) {
            if (adapter == null) {
                continue;
            }
            // Cached material that is no longer loaded is reported lost, removed and queued for
            // finish. This removal is allowed during iteration because ConcurrentHashMap iterators
            // are weakly consistent.
            if (!adapter.isLoaded()) {
                checkReceiveBidFailResult(adapter, getRealRequestBestPrice());
                cacheBidAdapters.remove(adapter.getAdPlatId());
                needFinishBidAdapters.put(adapter.getAdPlatId(), adapter);
                filterCache(adapter.getAdPrice());
                continue;
            }
            if (mBestPriceAdapter != null) {
                if (adapter.getAdPrice() > mBestPriceAdapter.getAdPrice()) {
                    mBestPriceAdapter = adapter;
                }
            } else {
                mBestPriceAdapter = adapter;
            }
        }
        setCacheBannerBestPrice();
        log("getBidBestPriceAdapter bestPriceAdapter " + mBestPriceAdapter);
        return mBestPriceAdapter;
    }

    /**
     * True when any in-flight adapter has started a real load.
     */
    public boolean isContainRealRequestAdapter() {
        for (BaseAdAdapter adapter : requestCachePlatIdAdapters.values()) {
            if (adapter.isStartRealRequest()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes cacheBestPrice from scratch and gives 0 for an empty cache.
     */
    public void setCacheBannerBestPrice() {
        double mCacheBestPrice = 0;
        for (BaseAdAdapter adapter : cacheBidAdapters.values()) {
            if (mCacheBestPrice == 0 || adapter.getAdPrice() > mCacheBestPrice) {
                mCacheBestPrice = adapter.getAdPrice();
            }
        }
        cacheBestPrice = mCacheBestPrice;
    }

    private void log(String msg) {
        // Prefixes each message with TAG and the AdType field inherited from the superclass.
        LogUtil.LogDByBiddingDebug(TAG + "-" + AdType + "-" + msg);
    }

    /**
     * Returns null here, so createBidAdapter yields no adapter unless this method is overridden.
     */
    public BaseAdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatDistribConfig data) {
        return null;
    }

    /**
     * The value set here feeds the loss price in checkReceiveBidFailResult until the next trim
     * resets it to 0.
     */
    public void setLastShowPrice(double lastShowPrice) {
        this.lastShowPrice = lastShowPrice;
    }

    public double getLastShowPrice() {
        return this.lastShowPrice;
    }
}
