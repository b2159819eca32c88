package com.ads.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.utils.AdsBidType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bid.BidRequest;
import bid.BidResult;
import config.AdConfig2;
import config.PlatDistribConfig;
import report.ReportManager;
import util.LogUtil;

/**
 * Common base of every network adapter. It runs a request (handle(0)), keeps the request state
 * that the controllers read, arms the request timeout, holds the prices and sends the adapter's
 * reports. Each sub-base routes the notify* calls to its own listener type.
 */
public abstract class BaseAdAdapter {

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_START = 1;
    private static final int STATE_REQUEST = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private static final int SHOW_TYPE_DEFAULT = 0;
    private static final int SHOW_TYPE_HIGH_PRICE = 1;
    private static final int SHOW_TYPE_C2S_ADVANCE = 2;

    /** Show timeout used when the platform config gives none (ms). */
    private static final int DEFAULT_SHOW_OUT_TIME = 4000;

    /** The error text of a request that timed out; BannerAdController compares against it. */
    public static final String REQUEST_TIME_OUT = "requestTimeOut";

    /** Shows per platform id on the day in showCountDay, for the show limit and the show share. */
    private static final Map<Integer, Integer> showCounts = new ConcurrentHashMap<>();
    /** When each platform's last request got no fill (bid adapters are built anew every round). */
    private static final Map<Integer, Long> noFillTimes = new ConcurrentHashMap<>();
    private static volatile String showCountDay = "";

    protected Context ctx;
    protected AdConfig2 adzConfig;
    protected PlatDistribConfig adPlatConfig;

    /** Set when the request timeout fires, before requestTimeOut()/requestC2STimeOut() run. */
    protected volatile boolean isTimeOut = false;
    /** False suppresses this adapter's own reports for the current fill (MAX: fills by other networks). */
    protected volatile boolean canReportData = true;
    /** True sends the reports of a bidding fill by a child platform (MAX). */
    protected volatile boolean canReportBidding = false;
    protected volatile String creativeId = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile int state = STATE_DEFAULT;
    private volatile int reqOutTime = 0;
    private volatile boolean adLoaded = false;
    private volatile boolean shown = false;
    private volatile boolean showTimedOut = false;
    private volatile int showType = SHOW_TYPE_DEFAULT;

    private volatile AdsBidType biddingType = AdsBidType.WTF;
    private volatile double bidPrice = 0;
    private volatile double floorPrice = 0;
    private volatile double losePrice = 0;
    private volatile int losePlat = -1;
    private volatile boolean startRealRequest = false;
    /** A request-and-load C2S bidder is loading for its bid (started by handleBidder). */
    private volatile boolean bidPhase = false;
    /** The bid load of a request-and-load C2S bidder succeeded; the real request needs no reload. */
    private volatile boolean bidLoaded = false;
    private volatile boolean bidResultReported = false;

    private volatile long rotaRequestTime = 0;
    private volatile boolean sdkRevenueCallback = false;
    private volatile boolean sdkShowCallback = false;
    private volatile boolean jhAdvPriceReported = false;

    protected BaseAdAdapter(Context ctx, AdConfig2 adzConfig, PlatDistribConfig adPlatConfig) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    /** Starts the SDK request; false means no request can be made now. */
    public abstract boolean startRequestAd();

    /** Shows the loaded ad. */
    public abstract void startShowAd();

    /** Releases the SDK objects (called by finish()). */
    public abstract void onFinishClearCache();

    public boolean isLoaded() {
        return adLoaded;
    }

    /** Called after the request timeout fired (isTimeOut is already true). */
    public void requestTimeOut() {
    }

    /** Called when a C2S bidder timed out, before it is finished. */
    public void requestC2STimeOut() {
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    /** True when the base reports the request itself as it starts; adapters that report their requests return false. */
    public boolean isCacheRequest() {
        return true;
    }

    public int getMediationType() {
        return 0;
    }

    public HashMap<String, Object> getExtraReportParameter() {
        return new HashMap<>();
    }

    public String getAdNetworkName() {
        return "";
    }

    /** Price the SDK gave for the current fill; 0 when none. */
    public double getSDKPrice() {
        return 0;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * handle(0) starts a request. The state becomes REQUEST at once; the request itself runs on the
     * main thread (callers may be worker threads).
     */
    public void handle(int what) {
        if (what != 0) {
            return;
        }
        state = STATE_REQUEST;
        mainHandler.removeCallbacks(requestRunnable);
        mainHandler.post(requestRunnable);
    }

    private final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            runRequest();
        }
    };

    private void runRequest() {
        cancelRequestTimers();
        isTimeOut = false;
        showTimedOut = false;
        shown = false;
        jhAdvPriceReported = false;
        canReportData = true;
        canReportBidding = false;
        sdkRevenueCallback = false;
        sdkShowCallback = false;
        state = STATE_REQUEST;
        // The real request of a request-and-load bidder that loaded for its bid reports that load.
        if (!bidPhase && bidLoaded) {
            bidLoaded = false;
            logBase("real request of a loaded bid");
            deliverLoaded(false);
            return;
        }
        adLoaded = false;
        if (isCacheRequest()) {
            reportRequestAd();
        }
        if (!startRequestAd()) {
            logBase("startRequestAd false");
            bidPhase = false;
            state = STATE_FAIL;
            recordAdReqInterReceiveMessage(false);
            routeFailed("startRequestAd false");
            return;
        }
        if (reqOutTime > 0) {
            mainHandler.postDelayed(timeOutRunnable, reqOutTime);
        }
    }

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            onRequestTimeOutFired();
        }
    };

    private final Runnable deadLineRunnable = new Runnable() {
        @Override
        public void run() {
            onRequestDeadLineFired();
        }
    };

    private void onRequestTimeOutFired() {
        if (state != STATE_REQUEST) {
            return;
        }
        logBase("requestTimeOut");
        isTimeOut = true;
        sendReport("requestTimeOut", null);
        if (keepRequestAfterTimeOut()) {
            // The request stays in flight and may still succeed; a later deadline ends it.
            requestTimeOut();
            if (reqOutTime > 0) {
                mainHandler.postDelayed(deadLineRunnable, reqOutTime);
            }
            routeFailed(REQUEST_TIME_OUT);
            return;
        }
        bidPhase = false;
        if (isC2SBidding()) {
            requestC2STimeOut();
        }
        requestTimeOut();
        if (isC2SBidding()) {
            finish();
        }
        state = STATE_FAIL;
        routeFailed(REQUEST_TIME_OUT);
    }

    private void onRequestDeadLineFired() {
        if (state != STATE_REQUEST) {
            return;
        }
        logBase("request deadline");
        bidPhase = false;
        if (isC2SBidding()) {
            requestC2STimeOut();
        }
        finish();
        state = STATE_FAIL;
        routeDeadLineTimeOut();
    }

    /** True for formats whose request survives its timeout until a deadline (banner). */
    boolean keepRequestAfterTimeOut() {
        return false;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    public void setStateStart() {
        state = STATE_START;
    }

    public boolean getStateStart() {
        return state == STATE_START;
    }

    public boolean getStateRequest() {
        return state == STATE_REQUEST;
    }

    public boolean getStateSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    /** Cancels a pending request and releases the adapter (the platform left the config). */
    public void stopLoad() {
        finish();
    }

    /** Releases the adapter: clears the SDK objects and the request state. */
    public void finish() {
        logBase("finish");
        mainHandler.removeCallbacks(requestRunnable);
        cancelRequestTimers();
        state = STATE_DEFAULT;
        adLoaded = false;
        bidPhase = false;
        bidLoaded = false;
        startRealRequest = false;
        showType = SHOW_TYPE_DEFAULT;
        onFinishClearCache();
    }

    private void cancelRequestTimers() {
        mainHandler.removeCallbacks(timeOutRunnable);
        mainHandler.removeCallbacks(deadLineRunnable);
    }

    public void reSetConfig(AdConfig2 adzConfig, PlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    public void notifyRequestAdSuccess() {
        if (state != STATE_REQUEST) {
            logBase("notifyRequestAdSuccess dropped, no request in flight");
            return;
        }
        deliverLoaded(true);
    }

    /**
     * Success with a price (C2S request-and-load). While bidding it gives the bid price; a later
     * real request reports the load.
     */
    public void notifyRequestAdSuccess(double price) {
        if (state != STATE_REQUEST) {
            logBase("notifyRequestAdSuccess(price) dropped, no request in flight");
            return;
        }
        if (isBidding()) {
            bidPrice = price;
        }
        if (bidPhase) {
            deliverBidLoad(price);
            return;
        }
        deliverLoaded(true);
    }

    /** The load of a bid succeeded with this price: the listener hears the bid price. */
    void deliverBidLoad(double price) {
        if (state != STATE_REQUEST) {
            logBase("bid load dropped, no request in flight");
            return;
        }
        bidPhase = false;
        bidLoaded = true;
        bidPrice = price;
        cancelRequestTimers();
        adLoaded = true;
        state = STATE_SUCCESS;
        recordAdReqInterReceiveMessage(price > 0);
        if (canReport()) {
            sendReport("bidPrice", priceParam(price));
        }
        routeBidPrice();
    }

    private void deliverLoaded(boolean report) {
        cancelRequestTimers();
        adLoaded = true;
        state = STATE_SUCCESS;
        recordAdReqInterReceiveMessage(true);
        if (report && canReport()) {
            HashMap<String, Object> extra = new HashMap<>();
            if (rotaRequestTime > 0) {
                extra.put("fillTime", (System.currentTimeMillis() - rotaRequestTime) / 1000.0);
            }
            sendReport("requestSuccess", extra);
        }
        routeLoaded();
    }

    public void notifyRequestAdFail(String msg) {
        if (state != STATE_REQUEST) {
            logBase("notifyRequestAdFail dropped, no request in flight: " + msg);
            return;
        }
        cancelRequestTimers();
        bidPhase = false;
        state = STATE_FAIL;
        recordAdReqInterReceiveMessage(false);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("msg", msg);
        sendReport("requestFail", extra);
        routeFailed(msg);
    }

    public void notifyShowAd() {
        onAdShown();
        routeShow();
    }

    /** The show of a video started. */
    void onAdShown() {
        leaveSuccess();
        shown = true;
        addShowCount();
        if (canReport()) {
            HashMap<String, Object> extra = priceParam(getAdPrice());
            extra.put("showType", showType);
            sendReport("show", extra);
        }
    }

    public void notifyClickAd() {
        if (canReport()) {
            sendReport("click", null);
        }
        routeClick();
    }

    public void notifyCloseAd() {
        if (acceptClose()) {
            routeClose();
        }
    }

    /** The close of a show; false once the show timed out and its close was already sent. */
    boolean acceptClose() {
        leaveSuccess();
        if (showTimedOut) {
            showTimedOut = false;
            logBase("close after show timeout dropped");
            return false;
        }
        return true;
    }

    /** No listener method exists for a failed show: it is reported; adapters add the close. */
    public void notifyShowAdError(int code, String msg) {
        leaveSuccess();
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("code", code);
        extra.put("msg", msg);
        sendReport("showError", extra);
    }

    /** No show callback came within getShowOutTime(): the show ends with a close to the listener. */
    public void notifyShowTimeOut() {
        logBase("notifyShowTimeOut");
        sendReport("showTimeOut", null);
        leaveSuccess();
        routeClose();
        showTimedOut = true;
    }

    private void leaveSuccess() {
        if (state == STATE_SUCCESS) {
            state = STATE_DEFAULT;
        }
    }

    /** Reports, after delayMs, that a selected ad had expired and a new request was started for it. */
    public void adsOnAdTimeOutShowNewEvent(int delayMs) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendReport("adTimeOutShowNew", null);
            }
        }, delayMs);
    }

    /** Called by the controllers right before startShowAd(); adapters draw their own full-screen views. */
    public void addFullScreenView() {
    }

    /** Called when a collapsed interstitial closes; no adapter here has such a format. */
    public void postCollapseClose() {
    }

    public int getShowOutTime() {
        if (adPlatConfig != null && adPlatConfig.showOutTime > 0) {
            return adPlatConfig.showOutTime * 1000;
        }
        return DEFAULT_SHOW_OUT_TIME;
    }

    public void setDefaultShowType() {
        showType = SHOW_TYPE_DEFAULT;
    }

    public void setHighPriceShowType() {
        showType = SHOW_TYPE_HIGH_PRICE;
    }

    public void setC2SAdvanceShowType() {
        showType = SHOW_TYPE_C2S_ADVANCE;
    }

    /** A C2S adapter shown outside the one-winner bid flow; no adapter here is one. */
    public boolean isOutPlatC2SShowAdapter() {
        return false;
    }

    public PlatDistribConfig getAdPlatConfig() {
        return adPlatConfig;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    /**
     * Cache key of a loaded waterfall adapter: group * 100 plus the platform's position in the
     * zone's platform lists (earlier = higher priority), so keys of one zone never collide.
     */
    public double getAdPriorityPercent() {
        int index = 99;
        if (adzConfig != null) {
            List<PlatDistribConfig> wf = adzConfig.adPlatDistribConfigs;
            List<PlatDistribConfig> out = adzConfig.outAdPlatDistribConfigs;
            int i = indexOfPlat(wf);
            if (i >= 0) {
                index = i;
            } else {
                int j = indexOfPlat(out);
                if (j >= 0) {
                    index = (wf == null ? 0 : wf.size()) + j;
                }
            }
        }
        return getAdGroupId() * 100 + Math.min(index, 99);
    }

    private int indexOfPlat(List<PlatDistribConfig> list) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            PlatDistribConfig c = list.get(i);
            if (c == adPlatConfig || (c != null && c.platId == adPlatConfig.platId)) {
                return i;
            }
        }
        return -1;
    }

    /** Today's shows of this platform against its configured share (lower = shown less than its share). */
    public double getShowNumPercent() {
        int shows = getShowCount(getAdPlatId());
        if (adPlatConfig.sharePercent > 0) {
            return shows / adPlatConfig.sharePercent;
        }
        return shows;
    }

    /** False once the platform reached its daily show limit (timesLimit; 0 = none). */
    public boolean canShowFourLimit() {
        int limit = adPlatConfig.timesLimit;
        return limit <= 0 || getShowCount(getAdPlatId()) < limit;
    }

    /** False while the platform waits out its request interval (reqInter s) after a request without fill. */
    public boolean canReqInterAd() {
        int inter = adPlatConfig.reqInter;
        Long noFillTime = noFillTimes.get(getAdPlatId());
        return inter <= 0 || noFillTime == null || System.currentTimeMillis() - noFillTime >= inter * 1000L;
    }

    /** Records whether a request got a usable answer, for canReqInterAd(). */
    public void recordAdReqInterReceiveMessage(boolean received) {
        if (received) {
            noFillTimes.remove(getAdPlatId());
        } else {
            noFillTimes.put(getAdPlatId(), System.currentTimeMillis());
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static int getShowCount(int platId) {
        if (!today().equals(showCountDay)) {
            return 0;
        }
        Integer n = showCounts.get(platId);
        return n == null ? 0 : n;
    }

    private void addShowCount() {
        String day = today();
        synchronized (showCounts) {
            if (!day.equals(showCountDay)) {
                showCounts.clear();
                showCountDay = day;
            }
            int platId = getAdPlatId();
            showCounts.put(platId, getShowCount(platId) + 1);
        }
    }

    public String getPlatAdzCodeAdzTypeKey() {
        return getAdPlatId() + "_" + adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    /** Bidding: the bid price (0 or less = no bid). Waterfall: the SDK's price, else the configured one. */
    public double getAdPrice() {
        if (isBidding()) {
            return bidPrice;
        }
        double sdkPrice = getSDKPrice();
        if (sdkPrice > 0) {
            return sdkPrice;
        }
        return adPlatConfig.rate;
    }

    /** The configured price: the bid floor of a bid adapter, else the platform's rate. */
    public double getConfigAdPrice() {
        if (floorPrice > 0) {
            return floorPrice;
        }
        return adPlatConfig.rate;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setLosePrice(double losePrice) {
        this.losePrice = losePrice;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public void setLosePlat(int losePlat) {
        this.losePlat = losePlat;
    }

    public int getLosePlat() {
        return losePlat;
    }

    public void setBiddingType(AdsBidType biddingType) {
        this.biddingType = biddingType;
    }

    public AdsBidType getBiddingType() {
        return biddingType;
    }

    public boolean isBidding() {
        return biddingType != AdsBidType.WTF;
    }

    public boolean isC2SBidding() {
        return biddingType == AdsBidType.C2S;
    }

    /** C2S bidders that bid first and load from the bid afterwards. */
    public boolean isPreLoadBid() {
        return false;
    }

    /** C2S bidders whose bid is a load (the load gives the price). */
    public boolean isRequestAndLoad() {
        return isC2SBidding() && !isPreLoadBid();
    }

    public void setStartRealRequest(boolean startRealRequest) {
        this.startRealRequest = startRealRequest;
    }

    public boolean isStartRealRequest() {
        return startRealRequest;
    }

    /**
     * Starts this adapter's bid. S2S/BKS and pre-load C2S bidders return their bid request (null =
     * no bid); request-and-load C2S bidders start their load and return null.
     */
    public BidRequest handleBidder() {
        bidPrice = 0;
        bidLoaded = false;
        bidResultReported = false;
        startRealRequest = false;
        if (isRequestAndLoad()) {
            bidPhase = true;
            handle(0);
            return null;
        }
        bidPhase = false;
        return preLoadBid();
    }

    /** Builds the bid request (S2S) or starts the SDK bid (pre-load C2S); null = no bid. */
    public BidRequest preLoadBid() {
        return null;
    }

    /** Auction result for this bidder. */
    public void onBidResult(BidResult bidResult) {
        notifyBidPrice(bidResult.getPrice());
    }

    /** Stores the bid price (0 or less = no bid) and tells the listener. */
    public void notifyBidPrice(double price) {
        bidPrice = price;
        recordAdReqInterReceiveMessage(price > 0);
        if (canReport()) {
            sendReport("bidPrice", priceParam(price));
        }
        routeBidPrice();
    }

    /** This bidder's ad was picked for the show. */
    public void notifyBidPriceHeigh() {
        sendReport("bidWin", priceParam(bidPrice));
    }

    /** Reports the bid's outcome once per bid. */
    public void checkReceiveBidResult(boolean isWin, double winPrice, String reason, Map<String, String> ext) {
        if (bidResultReported) {
            return;
        }
        bidResultReported = true;
        HashMap<String, Object> map = new HashMap<>();
        if (ext != null) {
            map.putAll(ext);
        }
        receiveBidResult(isWin, winPrice, reason, map);
    }

    /** Bid outcome hook; overriders call super and then send the SDK's win/loss notice. */
    public void receiveBidResult(boolean isWin, double winnerPrice, String lossReason, Map<String, Object> ext) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("isWin", isWin ? 1 : 0);
        extra.put("winPrice", winnerPrice);
        extra.put("bidPrice", bidPrice);
        extra.put("reason", lossReason);
        sendReport("bidResult", extra);
    }

    /**
     * Fires the auction's win notice (nurl) or loss notice (lurl) with the OpenRTB macros
     * ${AUCTION_PRICE} and ${AUCTION_LOSS} filled in.
     */
    public void notifyDisplayWinner(boolean isWin, String nurl, String lurl, double price, String lossReason) {
        String url = isWin ? nurl : lurl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url.replace("${AUCTION_PRICE}", String.valueOf(price))
                .replace("${AUCTION_LOSS}", lossReason == null ? "" : lossReason);
        logBase("notifyDisplayWinner " + url);
        ReportManager.getInstance().reportSever(url);
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public boolean isSdkRevenueCallback() {
        return sdkRevenueCallback;
    }

    public void setSdkRevenueCallback(boolean sdkRevenueCallback) {
        this.sdkRevenueCallback = sdkRevenueCallback;
    }

    public boolean isSdkShowCallback() {
        return sdkShowCallback;
    }

    public void setSdkShowCallback(boolean sdkShowCallback) {
        this.sdkShowCallback = sdkShowCallback;
    }

    /** Request start time of the SDK load (fill time of the success report). */
    public void setRotaRequestTime() {
        rotaRequestTime = System.currentTimeMillis();
    }

    /** Reports a request of this platform. */
    public void reportRequestAd() {
        sendReport("request", null);
    }

    /** Reports the value of an impression (priceMicros: price * 1e6). */
    public void reportAdvPrice(String priceMicros, int type) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("price", priceMicros);
        extra.put("priceType", type);
        sendReport("advPrice", extra);
    }

    /** Reports the value of the shown banner, once per show, before it is destroyed. */
    public void reportJhAdvPrice() {
        if (!shown || jhAdvPriceReported) {
            return;
        }
        jhAdvPriceReported = true;
        sendReport("jhAdvPrice", priceParam(getAdPrice()));
    }

    public void reportUnionRequest() {
        sendReport("unionRequest", null);
    }

    public void reportUnionBidRequest() {
        sendReport("unionBidRequest", null);
    }

    public void reportUnionBidRequestSuccess(double price) {
        sendReport("unionBidRequestSuccess", priceParam(price));
    }

    public void reportUnionAdvPrice(String priceMicros) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("price", priceMicros);
        sendReport("unionAdvPrice", extra);
    }

    /** A fill with a positive revenue. */
    public void reportFilledValueEvent(String networkName, String childPlacementId, double revenue) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("networkName", networkName);
        extra.put("childPlacementId", childPlacementId);
        extra.put("revenue", revenue);
        sendReport("filledValue", extra);
    }

    /** Bid request of a child platform of a mediation (MAX). */
    public void reportBidPriceRequest(int platformId, int adzPlat, String virId, int isSubPlat, int pPlatId) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("platformId", platformId);
        extra.put("adzPlat", adzPlat);
        extra.put("adIdVals", virId);
        extra.put("isSubPlat", isSubPlat);
        extra.put("pPlatId", pPlatId);
        sendReport("bidPriceRequest", extra);
    }

    private boolean canReport() {
        return canReportData || canReportBidding;
    }

    private static HashMap<String, Object> priceParam(double price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("price", price);
        return map;
    }

    /** Sends one report: the zone, the platform, the sub-platform parameters and the event's own values. */
    void sendReport(String event, Map<String, Object> extra) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", event);
        if (adzConfig != null) {
            map.put("adzType", adzConfig.adzType);
            map.put("adzCode", adzConfig.adzCode);
            map.put("adzId", adzConfig.adzId);
            map.put("setId", adzConfig.setId);
            map.put("flowGroupId", adzConfig.flowGroupId);
            map.put("rotaId", adzConfig.rotaId);
            map.put("adzReserved", adzConfig.adzReserved);
            map.put("setReserved", adzConfig.setReserved);
            map.put("flowGroupReserved", adzConfig.flowGroupReserved);
            map.put("rotaReserved", adzConfig.rotaReserved);
        }
        if (adPlatConfig != null) {
            map.put("platformId", adPlatConfig.platId);
            map.put("adIdVals", adPlatConfig.adIdVals);
        }
        map.put("bidType", biddingType.name());
        map.put("mediationType", getMediationType());
        map.put("creativeId", creativeId);
        HashMap<String, Object> sub = getExtraReportParameter();
        if (sub != null) {
            map.putAll(sub);
        }
        if (extra != null) {
            map.putAll(extra);
        }
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }

    /** Load succeeded. */
    abstract void routeLoaded();

    /** Load failed (also startRequestAd() false and the request timeout). */
    abstract void routeFailed(String msg);

    /** A bid price is known. */
    abstract void routeBidPrice();

    abstract void routeShow();

    abstract void routeClick();

    abstract void routeClose();

    /** The deadline after a kept request timeout passed (banner). */
    void routeDeadLineTimeOut() {
    }

    private void logBase(String msg) {
        LogUtil.LogDByDebug((adPlatConfig == null ? "" : adPlatConfig.platId) + "------BaseAdAdapter " + msg);
    }
}
