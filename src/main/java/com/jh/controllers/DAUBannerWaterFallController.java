package com.jh.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.adv.core.AdsManager;
import com.ads.adapters.BannerAdapterBase;
import com.ads.adapters.BaseAdAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import config.PlatDistribConfig;
import util.LogUtil;

/**
 * Banner base: the waterfall, the bids and the display cycle under BannerAdController.
 * <p>
 * A request round starts a bid round of the bid pools of DAUCacheBaseBidController and walks the
 * waterfall platforms of the config one after the other: a failure or a request timeout moves on to
 * the next platform, a success ends the walk. Every request uses a new adapter, made with the root
 * view of that moment. Loaded banners, bids included, wait in cacheBannerAdapters; the best price
 * is shown, and a new banner replaces it once the refresh time (the config's reqInterTime) has
 * passed. A round that ends with nothing loaded or shown tells the caller and is repeated after
 * reqInterTime.
 */
public abstract class DAUBannerWaterFallController extends control.DAUCacheBaseBidController {

    /**
     * Banner adapters with a request in flight, keyed by platId (waterfall requests and the real
     * loads of bids).
     */
    public ConcurrentHashMap<Integer, BannerAdapterBase> requestBannerPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Loaded banners ready to show, keyed by platId.
     */
    public ConcurrentHashMap<Integer, BannerAdapterBase> cacheBannerAdapters = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The waterfall platforms of the current round, walked from mWfIndex.
     */
    private final List<PlatDistribConfig> mWfConfigs = new ArrayList<>();
    private int mWfIndex = 0;
    private volatile boolean isWfRequesting = false;
    private volatile BannerAdapterBase mWfRequestAdapter = null;
    /**
     * Bids whose real load was started and has not been handed back to the bid pool yet.
     */
    private final Set<BaseAdAdapter> mRealRequestBidAdapters = ConcurrentHashMap.newKeySet();
    private volatile int allRequestFailCount = 0;
    private volatile boolean isRoundEnd = true;
    /**
     * Start of the current round and of the last show (SystemClock.uptimeMillis, the clock of the
     * handler's delays); mLastShowTime is 0 when nothing was shown since the banner was opened.
     */
    private volatile long mRoundStartTime = 0;
    private volatile long mLastShowTime = 0;

    private final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBannerRequesting()) {
                requestBanner();
            }
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showCacheBanner();
        }
    };

    private final Runnable roundCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkBannerAllRequestFail();
        }
    };

    /**
     * The container the banners are shown in; null while the banner is not shown.
     */
    public abstract View getBannerRootView();

    /**
     * Tells the caller that a whole request round failed.
     */
    public abstract void notifyReceiveAdFailed(String error);

    /**
     * Starts requesting banners (called once per controller).
     */
    public void loadBanner() {
        log("loadBanner");
        // show() may have started a round already.
        if (!isBannerRequesting()) {
            requestBanner();
        }
    }

    private boolean isBannerRequesting() {
        return isWfRequesting || !requestBannerPlatIdAdapters.isEmpty();
    }

    private void requestBanner() {
        mHandler.removeCallbacks(requestRunnable);
        mHandler.removeCallbacks(roundCheckRunnable);
        if (config == null) {
            log("requestBanner config null");
            return;
        }
        settleBidRealRequests();
        releaseNoBidAdapters();
        isRoundEnd = false;
        mRoundStartTime = SystemClock.uptimeMillis();
        reportRotaRequestAd();
        setBidConfig();
        setRequestBid();

        mWfConfigs.clear();
        if (config.adPlatDistribConfigs != null) {
            mWfConfigs.addAll(config.adPlatDistribConfigs);
        }
        mWfIndex = 0;
        isWfRequesting = true;
        requestNextWaterfall();
        if (!isNoBidConfig()) {
            // Bidders that never answer end no request; this check ends such a round.
            mHandler.postDelayed(roundCheckRunnable, (long) (mBidRequestOutTime * 1000) + 2000);
        }
    }

    /**
     * Requests the next waterfall platform that is neither loading nor cached; ends the walk when
     * none is left.
     */
    private void requestNextWaterfall() {
        while (isWfRequesting && mWfIndex < mWfConfigs.size()) {
            PlatDistribConfig platConfig = mWfConfigs.get(mWfIndex++);
            int platId = platConfig.platId;
            if (requestBannerPlatIdAdapters.containsKey(platId) || cacheBannerAdapters.containsKey(platId)) {
                log("requestNextWaterfall skip loading or cached plat " + platId);
                continue;
            }
            Class<?> adapterClass = getClassByAdPlatId(platId);
            BaseAdAdapter adapter = adapterClass == null ? null : newDAUAdsdapter(adapterClass, platConfig);
            if (!(adapter instanceof BannerAdapterBase)) {
                log("requestNextWaterfall no adapter for plat " + platId);
                continue;
            }
            BannerAdapterBase bannerAdapter = (BannerAdapterBase) adapter;
            log("requestNextWaterfall request plat " + platId);
            mWfRequestAdapter = bannerAdapter;
            requestBannerPlatIdAdapters.put(platId, bannerAdapter);
            bannerAdapter.setReqOutTime(getSkipOutTime());
            // handle posts the request; its result comes back through notifyWFReqCallBack.
            bannerAdapter.handle(0);
            bannerAdapter.setDefaultShowType();
            return;
        }
        isWfRequesting = false;
        mWfRequestAdapter = null;
    }

    /**
     * Result of a waterfall request: a success ends the walk, a failure (or request timeout) of the
     * platform being requested moves on to the next one.
     */
    public void notifyWFReqCallBack(boolean isSuccess) {
        log("notifyWFReqCallBack isSuccess " + isSuccess + " isWfRequesting " + isWfRequesting);
        if (!isWfRequesting) {
            return;
        }
        if (isSuccess) {
            isWfRequesting = false;
            mWfRequestAdapter = null;
            reportRotaRequestAdSuccess();
            return;
        }
        BannerAdapterBase current = mWfRequestAdapter;
        // Only the platform being requested can fail without a timeout; a late failure of an
        // earlier, timed-out platform does not move the walk.
        if (current != null && requestBannerPlatIdAdapters.get(current.getAdPlatId()) == current && !current.isTimeOut()) {
            return;
        }
        requestNextWaterfall();
    }

    /**
     * A C2S banner bid with a price arrived: it goes to the bid pool, which starts the real loads.
     */
    public void onC2SBidPrice(BannerAdapterBase adapter) {
        onAdBidPrice(adapter);
        trackBidRealRequests();
    }

    /**
     * Real loads of bids count as banner requests until BannerAdController takes them out of
     * requestBannerPlatIdAdapters.
     */
    private void trackBidRealRequests() {
        for (BaseAdAdapter bidAdapter : requestCachePlatIdAdapters.values()) {
            if (bidAdapter instanceof BannerAdapterBase && bidAdapter.isStartRealRequest()
                    && mRealRequestBidAdapters.add(bidAdapter)
                    && cacheBannerAdapters.get(bidAdapter.getAdPlatId()) != bidAdapter) {
                requestBannerPlatIdAdapters.put(bidAdapter.getAdPlatId(), (BannerAdapterBase) bidAdapter);
            }
        }
    }

    /**
     * Hands each ended real load of a bid back to the bid pool: loaded when BannerAdController
     * cached it, failed otherwise.
     */
    private void settleBidRealRequests() {
        for (BaseAdAdapter bidAdapter : mRealRequestBidAdapters) {
            int platId = bidAdapter.getAdPlatId();
            if (requestBannerPlatIdAdapters.get(platId) == bidAdapter) {
                continue;
            }
            mRealRequestBidAdapters.remove(bidAdapter);
            boolean isLoad = cacheBannerAdapters.get(platId) == bidAdapter;
            onBidLoad(isLoad, bidAdapter);
            if (isLoad && cacheBidAdapters.get(platId) != bidAdapter) {
                // The bid pool dropped it (no longer ready), so it is not shown either.
                cacheBannerAdapters.remove(platId, bidAdapter);
            }
        }
        // A failed load frees a slot, and the bid pool may have started the next bid.
        trackBidRealRequests();
    }

    /**
     * Before a new round: bids of earlier rounds that never reached the price pool (no bid, or
     * failed before a price) leave the request pool and are finished at the next dump.
     */
    private void releaseNoBidAdapters() {
        for (BaseAdAdapter bidAdapter : requestCachePlatIdAdapters.values()) {
            if (!bidAdapter.isStartRealRequest() && !bidCachePriceAdapters.containsValue(bidAdapter)) {
                requestCachePlatIdAdapters.remove(bidAdapter.getAdPlatId());
                needFinishBidAdapters.put(bidAdapter.getAdPlatId(), bidAdapter);
            }
        }
    }

    /**
     * Called after each failure: when the round has ended with nothing loading, cached or shown,
     * the caller is told once and the round is repeated after reqInterTime.
     */
    public void checkBannerAllRequestFail() {
        settleBidRealRequests();
        if (isRoundEnd || isBannerRequesting() || !cacheBannerAdapters.isEmpty()
                || (mLastShowTime > 0 && mLastShowTime >= mRoundStartTime)) {
            return;
        }
        isRoundEnd = true;
        mHandler.removeCallbacks(roundCheckRunnable);
        setAllRequestFailCount(allRequestFailCount + 1);
        log("checkBannerAllRequestFail all request fail count " + allRequestFailCount);
        reportRotaRequestAdFail(startRotaTime);
        notifyReceiveAdFailed("banner all request fail");
        mHandler.removeCallbacks(requestRunnable);
        mHandler.postDelayed(requestRunnable, getReqInterTime());
    }

    /**
     * Consecutive rounds that failed; BannerAdController sets 0 on every success.
     */
    public void setAllRequestFailCount(int count) {
        allRequestFailCount = count;
    }

    /**
     * A banner was cached while the banner is open: show it when nothing is shown or the shown one
     * is due for refresh, else when it becomes due.
     */
    public void checkNeedShowBanner() {
        // mLastShowTime also covers a show that started but has not reported onShowAd yet.
        boolean isShowing = adapter != null || mLastShowTime > 0;
        long waitTime = getReqInterTime() - (SystemClock.uptimeMillis() - mLastShowTime);
        if (!isShowing || waitTime <= 0) {
            showCacheBanner();
        } else {
            mHandler.removeCallbacks(refreshRunnable);
            mHandler.postDelayed(refreshRunnable, waitTime);
        }
    }

    /**
     * Shows the best cached banner in the root view and arms the refresh; with nothing cached,
     * requests (the banner is then shown once loaded).
     */
    public void showCacheBanner() {
        mHandler.removeCallbacks(refreshRunnable);
        settleBidRealRequests();
        if (getBannerRootView() == null) {
            log("showCacheBanner no root view");
            return;
        }
        BannerAdapterBase showAdapter = getBestCacheBanner();
        if (showAdapter == null) {
            log("showCacheBanner no cache, requesting " + isBannerRequesting());
            if (!isBannerRequesting()) {
                requestBanner();
            }
            return;
        }
        log("showCacheBanner plat " + showAdapter.getAdPlatId() + " price " + showAdapter.getAdPrice());
        cacheBannerAdapters.remove(showAdapter.getAdPlatId(), showAdapter);
        if (showAdapter.isBidding()) {
            showAdapter.notifyBidPriceHeigh();
            showAdapter.checkReceiveBidResult(true, showAdapter.getAdPrice(), "wtf", new HashMap<>());
            cacheBidAdapters.remove(showAdapter.getAdPlatId(), showAdapter);
            filterCache(showAdapter.getAdPrice());
        }
        // The next best cached banner is the loser the bidding reporter saves with the shown price.
        BannerAdapterBase loseAdapter = getBestCacheBanner();
        showAdapter.setLosePlat(loseAdapter == null ? -1 : loseAdapter.getAdPlatId());
        showAdapter.setLosePrice(loseAdapter == null ? 0 : loseAdapter.getAdPrice());
        AdsManager.getInstance().ecpmCallBack(config.adzType, showAdapter.getAdPrice());
        setLastShowPrice(showAdapter.getAdPrice());
        mLastShowTime = SystemClock.uptimeMillis();
        // The adapter adds its view and reports onShowAd, where the previous banner is finished.
        showAdapter.startShowAd();
        mHandler.postDelayed(refreshRunnable, getReqInterTime());
    }

    /**
     * The highest price among the cached banners that can still be shown (a bid wins a tie).
     */
    private BannerAdapterBase getBestCacheBanner() {
        // Drops cached bids whose material expired from the bid pool.
        getBidBestPriceAdapter();
        BannerAdapterBase bestAdapter = null;
        for (BannerAdapterBase cacheAdapter : cacheBannerAdapters.values()) {
            int platId = cacheAdapter.getAdPlatId();
            if (cacheAdapter.isBidding() ? cacheBidAdapters.get(platId) != cacheAdapter : !cacheAdapter.isLoaded()) {
                // A bid the bid pool let go of is finished by the pool; a stale waterfall banner here.
                log("getBestCacheBanner drop plat " + platId);
                cacheBannerAdapters.remove(platId, cacheAdapter);
                if (!cacheAdapter.isBidding()) {
                    cacheAdapter.finish();
                }
                continue;
            }
            if (bestAdapter == null || cacheAdapter.getAdPrice() > bestAdapter.getAdPrice()
                    || (cacheAdapter.getAdPrice() == bestAdapter.getAdPrice() && cacheAdapter.isBidding() && !bestAdapter.isBidding())) {
                bestAdapter = cacheAdapter;
            }
        }
        return bestAdapter;
    }

    /**
     * Stops the cycle (refresh and retry timers); requests in flight and cached banners stay.
     * Without a root view the banner was closed, and the next show starts a new display.
     */
    public void close() {
        log("close");
        if (getBannerRootView() == null) {
            mLastShowTime = 0;
        }
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.removeCallbacks(requestRunnable);
        mHandler.removeCallbacks(roundCheckRunnable);
    }

    /**
     * Per-request timeout in ms (config skipOutTime; below 30 s the 60 s default).
     */
    private int getSkipOutTime() {
        int skipOutTime = (int) (config.skipOutTime * 1000);
        return skipOutTime < 30000 ? 60000 : skipOutTime;
    }

    /**
     * Retry and refresh interval in ms (config reqInterTime, at least 5 s).
     */
    private int getReqInterTime() {
        int reqInterTime = config == null ? 0 : (int) (config.reqInterTime * 1000);
        return Math.max(reqInterTime, 5000);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug("DAUBannerWaterFallController -" + AdType + "- " + msg);
    }
}
