/*
 * Runs one ad placement's waterfall of platform adapters alongside a cache of bid adapters, and
 * picks the higher-priced one to show. load() applies any pending config and rebuilds the
 * waterfall and outside adapter maps. It then uses TimeTaskManager to request the outside
 * adapters, followed by the waterfall group by group, starting adapters one second apart. Load
 * callbacks move waterfall winners into mLoadAdapters. checkRequestComplete then advances groups,
 * finishes the rotation or schedules a retry after reqInterTime. show() compares the best ready
 * waterfall adapter with the best bid adapter and records the loser's price. Exploratory
 * controllers also track a request status and a 7-second window, and all timers share one
 * main-thread Handler.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.ads.adapters.BaseAdAdapter;
import com.utils.AdsBidType;
import com.utils.ExploratoryPriceMode;
import com.utils.ExploratoryPriceRequestStatus;

import config.AdConfig2;
import config.PlatDistribConfig;
import constant.AdzTypeEnum;
import manager.AdManager;
import tools.ThreadUtils;
import util.LogUtil;
import util.TimeTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * config, newConfig, mShowAdapter, isExploratoryController, cacheBidAdapters and
 * requestCachePlatIdAdapters are not declared here; this class reads and replaces them as shared
 * state with its superclass.
 */
public class CacheGroupController extends control.DAUCacheBaseBidController {
    /**
     * Set to true by load() and not cleared anywhere in this class, so it tells whether a load was
     * ever started.
     */
    private volatile boolean isRequestAds = false;
    private volatile boolean isOutAdvanceShowController = false;

    /**
     * Set only through the setters below; isStopExploratory blocks
     * notifyExploratoryPriceRequestEnd once true.
     */
    private volatile boolean isMinimumExploratoryPriceGroup = false;
    private volatile boolean isStopExploratory = false;
    private volatile ExploratoryPriceMode exploratoryPriceMode = ExploratoryPriceMode.DEFAULT;
    /**
     * Moves to REQUEST in load() and whenever an exploratory round must restart. REQUEST_SUCCESS
     * arrives only through the setter, and every switch to REQUEST restamps requestRotaTime.
     */
    private volatile ExploratoryPriceRequestStatus exploratoryPriceRequestStatus = ExploratoryPriceRequestStatus.DEFAULT;
    /**
     * Counter that addCurrentTryTimes raises by one and resetCurrentTryTimes sets back to zero.
     */
    private volatile int currentTryTimes = 0;
    public final int MAX_RETRY_TIMES = 2;
    /**
     * Length in milliseconds of the window after requestRotaTime during which an exploratory round
     * may wait for outstanding cache bids.
     */
    private final int MAX_REQUEST_CACHE_BID_TIME = 7 * 1000;
    /**
     * Start of the current exploratory window, in epoch milliseconds; compared with
     * MAX_REQUEST_CACHE_BID_TIME in isReachRequestTime and selectSuccessShowAd.
     */
    private long requestRotaTime;
    private volatile boolean canStartRetryRequest = false;

    //已加载的 adapter
    public ConcurrentSkipListMap<Double, BaseAdAdapter> mLoadAdapters = new ConcurrentSkipListMap<>();
    //保存所有
    public HashMap<Integer, BaseAdAdapter> mPlatIdAdapters = new HashMap<>();

    /**
     * The new config is only parked in newConfig here; updateNewConfig installs it on the next
     * load or request.
     */
    @Override
    public void reSetConfig(AdConfig2 adConfig2) {
        log("reSetConfig reSetConfig " + adConfig2);
        this.newConfig = adConfig2;
        // An exploratory controller never requests from here. It only stops exploring when the new
        // config has no custom platforms, or when reqOpzRule changes to or from 789 between the
        // old and new config.
        if (isExploratoryController) {
            if (isCustomNoPlatConfig(newConfig) || (newConfig.reqOpzRule == 789 && config.reqOpzRule != 789)
                    || (config.reqOpzRule == 789 && newConfig.reqOpzRule != 789)) {
                setStopExploratory(true);
            }
            return;
        }
        //当前配置无平台id，新配置有平台id，新配置版位请求开关 开 时候，立即去请求刷新
        if (isNoPlatConfig(config) && !isNoPlatConfig(newConfig) && AdManager.getInstance().isRequestAds(config.adzCode)) {
            requestAdapters();
        }
    }

    /**
     * Java's && binds tighter than ||, so this is true for null, for any union type other than
     * CUSTOM_ADZ_UNION_TYPE, or when all three platform lists are empty.
     */
    private boolean isCustomNoPlatConfig(AdConfig2 adConfig2) {
        return adConfig2 == null || adConfig2.adzUnionType != AdzTypeEnum.CUSTOM_ADZ_UNION_TYPE
                || adConfig2.bidPlatVirIds.isEmpty() && adConfig2.adPlatDistribConfigs.isEmpty()
                && adConfig2.outAdPlatDistribConfigs.isEmpty();
    }

    /**
     * Same test as isCustomNoPlatConfig without the union-type check: true for null or when bid,
     * waterfall and outside lists are all empty.
     */
    private boolean isNoPlatConfig(AdConfig2 adConfig2) {
        return adConfig2 == null || adConfig2.bidPlatVirIds.isEmpty() && adConfig2.adPlatDistribConfigs.isEmpty()
                && adConfig2.outAdPlatDistribConfigs.isEmpty();
    }

    /**
     * False while a group rotation is in progress and true once it has finished or been abandoned.
     * DelayRequestAdRunnable and reportPlatformRequest start a new request only when it is true.
     */
    public boolean isCompleteRequest = true;

    @Override
    public boolean isRequestAds() {
        return isRequestAds;
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters.size() + " cacheBidAdapters: " + cacheBidAdapters.size());
        // Counts both waterfall adapters and cached bid adapters, so a single cached bid is enough
        // to report loaded.
        return !mLoadAdapters.isEmpty() || !cacheBidAdapters.isEmpty();
    }

    /**
     * Unlike isLoaded, this ignores cached bids and adapters whose plat id is in
     * mOutPlatIdAdapters. An outside ad alone therefore does not stop DelayRequestAdRunnable from
     * starting a new waterfall.
     */
    public boolean isWaterfallLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        if (mLoadAdapters == null || mLoadAdapters.size() <= 0) {
            return false;
        }
        boolean hasWaterAdapter = false;
        for (Map.Entry<Double, BaseAdAdapter> entry : mLoadAdapters.entrySet()) {
            BaseAdAdapter adapter = entry.getValue();
            if (!mOutPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                hasWaterAdapter = true;
                break;
            }
        }
        return hasWaterAdapter;
    }

    /**
     * Walks mLoadAdapters in ascending key order and keeps the highest getAdPrice. On an equal
     * price with the same priority, it keeps the adapter with the lower getShowNumPercent;
     * otherwise the earlier key wins. Example: keys 150 (price 2.0) and 260 (price 3.0) give
     * priorities 1 and 2, and the 260 adapter wins on price. Returns null when nothing is loaded.
     */
    public BaseAdAdapter selectAdapter() {
        List<Double> list = new ArrayList<Double>(mLoadAdapters.keySet());
        if (list.size() < 1) {
            BaseAdAdapter dauAdapter = null;
            log("selectAdapter dauAdapter " + dauAdapter);
            return dauAdapter;
        }
        BaseAdAdapter dauAdapter = mLoadAdapters.get(list.get(0));
        // Priority is the key divided by 100 and truncated, so keys 205.3 and 299.9 both count as
        // priority 2 for tie-breaking.
        int priority = (int) (list.get(0) / 100d);
        double price = dauAdapter.getAdPrice();
        for (int i = 1; i < list.size(); i++) {
            BaseAdAdapter currAdapter = mLoadAdapters.get(list.get(i));
            int priority1 = (int) (list.get(i) / 100d);
            double price1 = currAdapter.getAdPrice();
            if (price1 > price) {
                // Every adapter that overtakes the current best is switched to the high-price show
                // type, including ones that a later adapter overtakes in turn.
                currAdapter.setHighPriceShowType();
                dauAdapter = currAdapter;
                priority = priority1;
                price = price1;
            } else if (price1 == price && priority1 == priority) {
                if (dauAdapter.getShowNumPercent() > currAdapter.getShowNumPercent()) {
                    dauAdapter = currAdapter;
                    priority = priority1;
                    price = price1;
                }
            }
        }
        log("selectAdapter dauAdapter plat：" + dauAdapter.getAdPlatId() + " price：" + dauAdapter.getAdPrice());
        return dauAdapter;
    }

    /**
     * 比价
     */
    private void showBestPriceAdapter(BaseAdAdapter wfBestPriceAdapter, BaseAdAdapter bidBestPriceAdapter, ShowCallback showCallback) {
        // Exactly one callback method runs. With both adapters present, a strict > is used, so an
        // equal price goes to the bid adapter.
        if (wfBestPriceAdapter == null && bidBestPriceAdapter == null) {
            showCallback.onAdFailedToShow("show fail mLoadAdapters isEmpty " + mLoadAdapters.isEmpty());
            return;
        }
        if (wfBestPriceAdapter == null) {
            showAdsAdapter(bidBestPriceAdapter, showCallback, wfBestPriceAdapter);
        } else if (bidBestPriceAdapter == null) {
            showAdsAdapter(wfBestPriceAdapter, showCallback, bidBestPriceAdapter);
        } else {
            if (wfBestPriceAdapter.getAdPrice() > bidBestPriceAdapter.getAdPrice()) {
                showAdsAdapter(wfBestPriceAdapter, showCallback, bidBestPriceAdapter);
            } else {
                showAdsAdapter(bidBestPriceAdapter, showCallback, wfBestPriceAdapter);
            }
        }
    }

    /**
     * A waterfall winner is taken out of mLoadAdapters so it cannot be chosen twice. A bidding
     * winner is told it won and dropped from the bid cache. The cache is then filtered by the
     * winning price before the runner-up is read.
     */
    private void showAdsAdapter(BaseAdAdapter showAdapter, ShowCallback showCallback, BaseAdAdapter loseAdapter) {
        if (!showAdapter.isBidding()) {
            if (mLoadAdapters.containsValue(showAdapter)) {
                removeLoadAdapters(showAdapter);
            }
        }
        // With no loser these defaults (price 0, plat -1) are what the shown adapter receives.
        double losePrice = 0;
        int losePlat = -1;
        if (showAdapter.isBidding()) {
            showAdapter.notifyBidPriceHeigh();
            showAdapter.checkReceiveBidResult(true, showAdapter.getAdPrice(), "wtf", new HashMap<>());
            cacheBidAdapters.remove(showAdapter.getAdPlatId());
            filterCache(showAdapter.getAdPrice());
            // For a bid win the reported loser is the higher of the best remaining cached bid and
            // the waterfall loser. Example: winner 5.0, remaining bid 3.0, waterfall 4.0 gives the
            // waterfall adapter's plat and 4.0.
            BaseAdAdapter loseBidAdapter = getBidBestPriceAdapter();
            if (loseBidAdapter != null) {
                losePlat = loseBidAdapter.getAdPlatId();
                losePrice = loseBidAdapter.getAdPrice();
            }
            if (loseAdapter != null && loseAdapter.getAdPrice() > losePrice) {
                losePlat = loseAdapter.getAdPlatId();
                losePrice = loseAdapter.getAdPrice();
            }
        } else {
            if (loseAdapter != null) {
                losePlat = loseAdapter.getAdPlatId();
                losePrice = loseAdapter.getAdPrice();
            }
        }
        showAdapter.setLosePlat(losePlat);
        showAdapter.setLosePrice(losePrice);
        // The eCPM report, mShowAdapter and the last show price are all set before the caller
        // hears of success and before the ad starts.
        AdsManager.getInstance().ecpmCallBack(config.adzType, showAdapter.getAdPrice());
        mShowAdapter = showAdapter;
        setLastShowPrice(mShowAdapter.getAdPrice());
        showCallback.onAdSuccessShow();
        showAdapter.addFullScreenView();
        showAdapter.startShowAd();
        // setVideoStateCallBack does nothing in this class; it is reached here only once no
        // waterfall adapter is left.
        if (mLoadAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
    }

    /**
     * Result of show(): onAdFailedToShow gets a reason string when neither a waterfall nor a bid
     * adapter is available.
     */
    public interface ShowCallback {
        void onAdSuccessShow();

        void onAdFailedToShow(String reason);
    }

    /**
     * Best waterfall adapter that reports isLoaded. A stale best is removed from mLoadAdapters,
     * sent to reload with handle(0) and reset to the default show type. The search then repeats on
     * what remains, until a ready adapter is found or selectAdapter returns null.
     */
    public BaseAdAdapter getWfReadyBestPriceAdapter() {
        BaseAdAdapter dauAdapter = selectAdapter();
        if (dauAdapter == null) {
            return null;
        }
        if (isAdsReady(dauAdapter)) {
            return dauAdapter;
        } else if (mLoadAdapters.containsValue(dauAdapter)) {
            removeLoadAdapters(dauAdapter);
        }
        dauAdapter.handle(0);
        dauAdapter.setDefaultShowType();
        return getWfReadyBestPriceAdapter();
    }

    /**
     * Highest price on offer from either source. A waterfall adapter reporting 0 counts as
     * config.floorPrice. Example: bid 1.2 and waterfall 0 with floor 1.5 gives 1.5. selectAdapter
     * may also change show types as a side effect.
     */
    @Override
    public double getBestPrice() {
        double bidPrice = 0;
        BaseAdAdapter bidBestPriceAdapter = getBidBestPriceAdapter();
        if (bidBestPriceAdapter != null) {
            bidPrice = bidBestPriceAdapter.getAdPrice();
        }
        double wfPrice = 0;
        BaseAdAdapter wfBestPrice = selectAdapter();
        if (wfBestPrice != null) {
            wfPrice = wfBestPrice.getAdPrice();
            wfPrice = wfPrice == 0 ? config.floorPrice : wfPrice;
        }
        return Math.max(bidPrice, wfPrice);
    }

    @Override
    public double getBestAndRealRequestPrice() {
        return Math.max(getBestPrice(), getRealRequestBestPrice());
    }

    private boolean isAdsReady(BaseAdAdapter adapter) {
        return adapter != null && adapter.isLoaded();
    }

    /**
     * The waterfall lookup runs first and may drop and reload stale adapters before the two prices
     * are compared.
     */
    public void show(ShowCallback showCallback) {
        BaseAdAdapter wfBestPrice = getWfReadyBestPriceAdapter();
        BaseAdAdapter bidBestPrice = getBidBestPriceAdapter();
        log("wfBestPriceAdapter " + wfBestPrice +
                " bidBestPriceAdapter " + bidBestPrice);
        showBestPriceAdapter(wfBestPrice, bidBestPrice, showCallback);
    }

    public void close() {
    }

    /**
     * Back-dating by the window length makes isReachRequestTime true until the first switch to
     * REQUEST stamps a real start time.
     */
    public CacheGroupController() {
        requestRotaTime = System.currentTimeMillis() - MAX_REQUEST_CACHE_BID_TIME;
        canStartRetryRequest = false;
    }

    @Override
    public void reportPlatformRequest() {
        super.reportPlatformRequest();
        // Only for a normal controller that has nothing loaded and no rotation running; any queued
        // delayed request is replaced by one posted with zero delay.
        if(!isExploratoryController && !isLoaded() && isCompleteRequest) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, 0);
        }
    }


    @Override
    public void setCanStartRetryRequest(boolean canStartRetryRequest) {
        this.canStartRetryRequest = canStartRetryRequest;
    }

    @Override
    public boolean isCanStartRetryRequest() {
        return canStartRetryRequest;
    }

    /**
     * A won exploratory bid with nothing actually loaded is turned back into REQUEST, which also
     * restarts the window. The end notice is then posted, and it proceeds only because the status
     * is now REQUEST.
     */
    @Override
    public void checkExploratoryPriceBidStatus() {
        if(isExploratoryController && isExploratoryPriceRequestSuccess() && !isLoaded() && !isContainRealRequestAdapter()) {
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    log("bid win but sdk return no ready 重新拉起轮转");
                    notifyExploratoryPriceRequestEnd();
                }
            });

        }
    }

    @Override
    public boolean isExploratoryPriceRequestSuccess() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.REQUEST_SUCCESS;
    }

    @Override
    public boolean isExploratoryPriceRequesting() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.REQUEST;
    }

    @Override
    public boolean isExploratoryPriceRequestDefault() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.DEFAULT;
    }

    /**
     * Switching to REQUEST restarts the 7-second exploratory window; the other states leave
     * requestRotaTime alone.
     */
    @Override
    public void setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus requestStatus) {
        if(requestStatus == ExploratoryPriceRequestStatus.REQUEST) {
            requestRotaTime = System.currentTimeMillis();
        }
        this.exploratoryPriceRequestStatus = requestStatus;
    }

    @Override
    public ExploratoryPriceRequestStatus getExploratoryPriceRequestStatus() {
        return exploratoryPriceRequestStatus;
    }

    @Override
    public void setStopExploratory(boolean stopExploratory) {
        isStopExploratory = stopExploratory;
    }

    @Override
    public boolean isStopExploratory() {
        return isStopExploratory;
    }

    @Override
    public void setExploratoryPriceMode(ExploratoryPriceMode exploratoryPriceMode) {
        this.exploratoryPriceMode = exploratoryPriceMode;
    }

    @Override
    public ExploratoryPriceMode getExploratoryPriceMode() {
        return exploratoryPriceMode;
    }


    @Override
    public void setMinimumExploratoryPriceGroup(boolean minimumExploratoryPriceGroup) {
        isMinimumExploratoryPriceGroup = minimumExploratoryPriceGroup;
    }

    /**
     * 是否最小层
     */
    public boolean isMinimumExploratoryPriceGroup() {
        return isMinimumExploratoryPriceGroup;
    }

    @Override
    public void setOutAdvanceShowController(boolean outAdvanceShowController) {
        isOutAdvanceShowController = outAdvanceShowController;
    }

    @Override
    public boolean isOutAdvanceShowController() {
        return isOutAdvanceShowController;
    }

    /**
     * Acts only for an active, unstopped exploratory request. It makes sure notifyGroupRequestEnd
     * runs on the main thread, directly if already there and otherwise through mHandler.
     */
    private void notifyExploratoryPriceRequestEnd() {
        if(isExploratoryController && isExploratoryPriceRequesting() && !isStopExploratory()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyGroupRequestEnd();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyGroupRequestEnd();
                    }
                });
            }
        }
    }


    /**
     * Runs after every bid load result. If the status says success but neither map holds an
     * adapter and no real-request adapter is present, the round is reset to REQUEST and its end is
     * posted.
     */
    private void checkExploratoryPriceBidLoadStatus() {
        log("checkExploratoryPriceBidLoadStatus " + getExploratoryPriceRequestStatus() + " mRequestGroupAdapters " + mRequestGroupAdapters + " mLoadAdapters isEmpty： " + mLoadAdapters.isEmpty() + " cache size  " + cacheBidAdapters.size());
        if(isExploratoryController && isExploratoryPriceRequestSuccess() && mLoadAdapters.isEmpty() && cacheBidAdapters.isEmpty() && !isContainRealRequestAdapter()) {
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyExploratoryPriceRequestEnd();
                }
            });
        }
    }

    /**
     * Only exploratory rounds in REQUEST act here, and any earlier delayed end notice is cancelled
     * first. While cache bids are still outstanding, the end waits out the rest of the window.
     * Example: 2500 ms after requestRotaTime the delay is 4500 ms, and Math.max keeps it from
     * going negative.
     */
    private void selectSuccessShowAd() {
        log(" selectSuccessShowAd isCompleteRequest : " + isCompleteRequest + " isExploratoryController " + isExploratoryController + " ");
        if(isExploratoryController && isExploratoryPriceRequesting()) {
            mHandler.removeCallbacks(notifyGroupRequestEndRunnable);
            if(!requestCachePlatIdAdapters.isEmpty() && !isBidRequestFinish() && !isReachRequestTime()) {
                mHandler.postDelayed(notifyGroupRequestEndRunnable, Math.max(MAX_REQUEST_CACHE_BID_TIME - (System.currentTimeMillis() - requestRotaTime), 0));
            } else {
                notifyExploratoryPriceRequestEnd();
            }
        }
    }

    private boolean isReachRequestTime() {
        return System.currentTimeMillis() - requestRotaTime >= MAX_REQUEST_CACHE_BID_TIME;
    }

    /**
     * Uses the shown adapter's own show timeout, else the 4000 ms SHOW_TIME fallback.
     */
    public int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return SHOW_TIME;
    }

    //本组请求的适配器
    public Map<Integer, BaseAdAdapter> mRequestGroupAdapters = new ConcurrentHashMap<>();
    /**
     * Group currently being requested; requestAdaptersByGroup sets it and isRequestComplete uses
     * it to move to the next group.
     */
    public int mGroupId = 1;
    /**
     * iReqOutTime, skipOutTime and reqInterTime hold milliseconds only after initAd has converted
     * the config's seconds; until then they are 0.
     */
    public int iReqOutTime;//总超时
    public int skipOutTime;//请求超时
    public int reqInterTime;//总间隔
    /**
     * Reset when group 1 starts; each later group compares the elapsed time against iReqOutTime.
     */
    public long mFirstRequestTime = System.currentTimeMillis();//首次请求
    public String TAG = "DAUCacheGroupController";
    public int SHOW_REQUEST_TIME = 3000;
    public int SHOW_TIME = 4000;

    /**
     * Returns null in this class, so the adapter maps gain entries only where an override supplies
     * adapters.
     */
    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> classItem, PlatDistribConfig platDistribConfig) {
        return null;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + msg);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    /**
     * Leaves the timing fields untouched when config is null.
     */
    private void initAd(Context context) {
        if (config == null) {
            return;
        }
        // Seconds become truncated milliseconds, e.g. 2.5 becomes 2500.
        iReqOutTime = new Double(config.reqOutTime * 1000).intValue();
        skipOutTime = new Double(config.skipOutTime * 1000).intValue();
        log("iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
        //如果配置异常，使用默认值。 总请求的默认值是5分钟；单次请求的默认值是把1分钟
        if (skipOutTime < 30000 || iReqOutTime < 100000) {
            skipOutTime = 60000;
            iReqOutTime = 300000;
        }
        reqInterTime = new Double(config.reqInterTime * 1000).intValue();
        // The retry interval never drops below 5000 ms.
        if (reqInterTime < 5000) {
            reqInterTime = 5000;
        }
    }

    /**
     * The order matters. Setting REQUEST stamps the window start, the pending config is installed
     * before the adapter maps are rebuilt from it, and requestAdapters then finds newConfig
     * already cleared.
     */
    @Override
    public void load() {
        log("load 发起请求");
        setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();

        requestAdapters();
    }

    /**
     * This and the next three lifecycle calls go only to the adapter on screen and are ignored
     * when nothing is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShowAdapter != null) {
            mShowAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mShowAdapter != null) {
            mShowAdapter.onBackPressed();
        }
    }

    @Override
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    @Override
    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * Bound to the main looper, so every runnable in this class runs on the main thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cancels any queued delayed retry before requesting, so the two runnables do not both start a
     * rotation.
     */
    public Runnable RequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            log("3s-ReQuestAdRunnable");
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            requestAdapters();
        }
    };

    /**
     * Retry posted after reqInterTime or by reportPlatformRequest. It does nothing if a
     * non-outside waterfall ad is loaded or a rotation is still running.
     */
    public Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWaterfallLoaded() && isCompleteRequest) {
                requestAdapters();
            }
        }
    };

    /**
     * Installs a pending config at most once. The return value tells requestAdapters whether the
     * adapter maps must be rebuilt.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            log("updateNewConfig 配置改变 更新配置");
            config = newConfig;
            newConfig = null;
            return true;
        }
        log("updateNewConfig 配置未变 不更新配置");
        return false;
    }

    /**
     * 请求所有
     */
    private void setRequestAdAdapter() {
        // Works on a copy of the config's list. Removed platforms are stopped before new ones are
        // added, then outside adapters are refreshed, and bid configuration comes last.
        List<PlatDistribConfig> configsnew = new ArrayList<>();
        if (this.config != null) {
            configsnew = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }
        //先停止不存在的
        stopOldPlatAdapter(configsnew);
        //添加新的适配器
        addNewPlatAdapter(configsnew);
        // 添加外部已存在的请求广告适配器
        addOutPlatAdapter();
        //添加bidding控制
        setBidConfig();
    }

    /**
     * Each waterfall adapter whose plat id is absent from the list gets stopLoad and is removed
     * through the iterator. An empty list therefore stops and removes every adapter.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> configsnew) {
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> next = iterator.next();
            int key = next.getKey();
            boolean isNeed = false;
            for (int i = 0; i < configsnew.size(); i++) {
                if (key == configsnew.get(i).platId) {
                    isNeed = true;
                    break;
                }
            }
            if (!isNeed) {
                BaseAdAdapter adapter = next.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * Plat ids with no adapter class are skipped. Known ones are re-configured in place and
     * unknown ones are created. A duplicate plat id in the list re-configures the adapter created
     * by its first entry.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> configsnew) {
        for (int i = 0; i < configsnew.size(); i++) {
            PlatDistribConfig platDistribConfig = configsnew.get(i);
            Class<?> classByAdPlatId = getClassByAdPlatId(platDistribConfig.platId);
            if (classByAdPlatId == null) {
                log("addNewPlatAdapter 无此适配器 : " + platDistribConfig.platId);
            } else {
                if (mPlatIdAdapters.containsKey(platDistribConfig.platId)) {
                    BaseAdAdapter adapter = mPlatIdAdapters.get(platDistribConfig.platId);
                    if (config != null && adapter != null) {
                        //更新适配器配置
                        adapter.reSetConfig(config, platDistribConfig);
                        mPlatIdAdapters.put(platDistribConfig.platId, adapter);
                    }
                } else {
                    BaseAdAdapter adapter = newDAUAdsdapter(classByAdPlatId, platDistribConfig);
                    if (adapter != null) {
                        mPlatIdAdapters.put(platDistribConfig.platId, adapter);
                    }
                }
            }
        }
    }

    /**
     * Outside adapters keyed by plat id. They are requested with a fixed 90 s timeout and do not
     * count in isWaterfallLoaded.
     */
    public HashMap<Integer, BaseAdAdapter> mOutPlatIdAdapters = new HashMap<>();

    /**
     * An empty outside list clears the map. A non-empty list only updates or adds entries, so ids
     * absent from it stay in the map.
     */
    private void addOutPlatAdapter() {
        List<PlatDistribConfig> configsnew = new ArrayList<>();
        if (this.config != null) {
            configsnew = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        if (configsnew.size() == 0) {
            mOutPlatIdAdapters.clear();
        }
        for (int i = 0; i < configsnew.size(); i++) {
            PlatDistribConfig platDistribConfig = configsnew.get(i);

            Class<?> classByAdPlatId = getClassByAdPlatId(platDistribConfig.platId);
            if (classByAdPlatId == null) {
                log("addOutPlatAdapter 无此适配器 : " + platDistribConfig.platId);
            } else {
                if (mOutPlatIdAdapters.containsKey(platDistribConfig.platId)) {
                    BaseAdAdapter adapter = mOutPlatIdAdapters.get(platDistribConfig.platId);
                    if (adapter != null && config != null) {
                        //更新适配器配置
                        adapter.reSetConfig(config, platDistribConfig);
                    }
                    mOutPlatIdAdapters.put(platDistribConfig.platId, adapter);
                } else {
                    BaseAdAdapter adapter = newDAUAdsdapter(classByAdPlatId, platDistribConfig);
                    if (adapter != null) {
                        mOutPlatIdAdapters.put(platDistribConfig.platId, adapter);
                    }
                }
            }
        }
    }

    /**
     * Bidding adapters are never removed here. For others, every key mapped to this same instance
     * is removed, compared by identity.
     */
    private void removeLoadAdapters(BaseAdAdapter dauAdapter) {
        if(dauAdapter.isBidding()) {
            return;
        }
        Iterator<Map.Entry<Double, BaseAdAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, BaseAdAdapter> next = iterator.next();
            BaseAdAdapter value = next.getValue();
            if (value == dauAdapter) {
                iterator.remove();
            }
        }
    }

    /**
     * A waterfall (WTF) load is stored under its priority-percent key, replacing any adapter with
     * the same key, and then group completion is checked. Any other type is handed to the bid
     * path, followed by the exploratory status check.
     */
    public void onAdLoaded(BaseAdAdapter adapter) {
        if(adapter.getBiddingType() == AdsBidType.WTF) {
            //请求后返回时的加载状态
            mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
            checkRequestComplete();
        } else {
            onBidLoad(true, adapter);
            checkExploratoryPriceBidLoadStatus();
        }
    }

    /**
     * A waterfall failure only rechecks the group, because the adapter's own state tells
     * isRequestComplete it is no longer pending.
     */
    public void onAdFailedToLoad(BaseAdAdapter adapter, String msg) {
        if(adapter.getBiddingType() == AdsBidType.WTF) {
            checkRequestComplete();
        } else {
            onBidLoad(false, adapter);
            setVideoStateCallBack();
            checkExploratoryPriceBidLoadStatus();
        }
    }

    /**
     * Clearing mShowAdapter lets the closed adapter be requested again by the group logic. For a
     * bidding adapter on a normal video placement, a new bid request starts at once.
     */
    public void onAdClosed(BaseAdAdapter adapter) {
        mShowAdapter = null;
        if(adapter != null && adapter.isBidding()) {
            adapter.finish();
            if (!isExploratoryController) {
                if (config.adzType == AdzTypeEnum.ADS_TYPE_VIDEO) {
                    setRequestBid();
                }
            }

        }
    }

    /**
     * select request
     */
    public void requestAdapters() {
        if (updateNewConfig()) {
            setRequestAdAdapter();
        }
        log(" requestAdapters:" + AdType);
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskListener() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + CacheGroupController.this);
                requestAdaptersOutPlat();
                requestAdaptersByGroup(1, true);
            }
        });
    }

    /**
     * Each outside adapter that is idle and not on screen is started immediately, with no
     * one-second spacing, using a 90000 ms timeout.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.size() < 1) {
            return;
        }
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mOutPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> next = iterator.next();
            BaseAdAdapter value = next.getValue();
            if (!value.getStateRequest() && !value.getStateSuccess() && value != mShowAdapter) {
                value.setReqOutTime(90000);
                value.handle(0);
                value.setDefaultShowType();
            }
        }
    }

    /**
     * Replaced with a fresh instance on every group request, so the previous group's queue is no
     * longer referenced here.
     */
    public GroupLoadRunnable groupLoadRunable;

    public void requestAdaptersByGroup(int groupId, boolean isAgain) {
        // With no waterfall adapters the rotation is skipped and only bids are requested.
        if (mPlatIdAdapters.size() < 1) {
            log("requestAdaptersByGroup 空轮转  ");
            setRequestBid();
            return;
        }
        mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);
        // Group 1 starts the total timer and reports the rotation and bid request. Later groups
        // give up once the total time passes. Example: iReqOutTime 300000 with 310000 ms elapsed
        // reports failure, marks the rotation complete and schedules a retry.
        if (mGroupId == 1) {
            //reqOutTime 全部输出超时时间
            mFirstRequestTime = System.currentTimeMillis();
            reportRotaRequestAd();
            setRequestBid();
        } else {
            long time = System.currentTimeMillis() - mFirstRequestTime;
            log("requestAdaptersByGroup time : " + time);
            log("requestAdaptersByGroup iReqOutTime : " + iReqOutTime);
            if (time > iReqOutTime) {
                log("requestAdaptersByGroup 总超时超时  ");
                reportReqOutAdFail();
                isCompleteRequest = true;
                DelayRequest();
                return;
            }
        }
        mRequestGroupAdapters.clear();
        boolean next = false;
        int requestCount = 0;
        int maxGroupId = 1;
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        int adapterCount = 0;
        groupLoadRunable = new GroupLoadRunnable();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> entry = iterator.next();
            int key = entry.getKey();
            BaseAdAdapter value = entry.getValue();

            // maxGroupId ends as the highest group id among all adapters, at least 1. It decides
            // whether a later group still exists.
            if (value.getAdGroupId() > maxGroupId) {
                maxGroupId = value.getAdGroupId();
            }
            // Every member of the group goes into mRequestGroupAdapters, even one that is not
            // requested now. This lets isRequestComplete see members that had already succeeded.
            if (value.getAdGroupId() == groupId) {
                next = false;
                adapterCount++;
                mRequestGroupAdapters.put(key, value);
                // Only idle members that are not on screen are candidates. One is skipped when an
                // already-loaded adapter has the same non-empty adIdVals.
                if (!value.getStateRequest() && !value.getStateSuccess() && value != mShowAdapter) {
                    Iterator<Double> iterator1 = mLoadAdapters.keySet().iterator();
                    next = true;
                    while (iterator1.hasNext()) {
                        Double loadKey = iterator1.next();
                        BaseAdAdapter loadedAdapter = mLoadAdapters.get(loadKey);
                        String adIdVals = value.getAdPlatConfig().adIdVals;
                        if (!TextUtils.isEmpty(adIdVals) && adIdVals.equals(loadedAdapter.getAdPlatConfig().adIdVals)) {
                            next = false;
                            break;
                        }
                    }
                    if (next) {
                        ++requestCount;
                        value.setReqOutTime(skipOutTime);
                        value.setStateStart();
                        groupLoadRunable.addAdapter(value);
                    }
                }
            }
        }
        // Members are started one second apart, and the group is rechecked skipOutTime + 2000 ms
        // later; with skipOutTime 60000 that is 62000 ms.
        if (requestCount > 0) {
            isCompleteRequest = false;
            //请求完这一组后 延迟 skipOutTime + 2s 检测结束 超时跳下一组
            log("requestAdaptersByGroup 开始请求组 : " + mGroupId);
            mHandler.post(groupLoadRunable);
            mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
        } else {
            // Members exist but none needed a request. The rotation stops if this is the last
            // group and the only adapter, or if a member already succeeded; otherwise the next
            // group is tried.
            if (adapterCount > 0) {
                isCompleteRequest = false;
                //如果只有一个视频，并且当前视频，成功了
                if (maxGroupId == mGroupId && mPlatIdAdapters.size() == 1) {
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
                    mRequestGroupAdapters.clear();
                    // isAgain is false when isRequestComplete itself moves to the next group, so
                    // the completion check is not re-entered from there.
                    if (isAgain)
                        checkRequestComplete();
                    //同组有成功的，不请求
                } else if (groupIsLoad()) {
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 本组存在成功，不请求 ");
                    mRequestGroupAdapters.clear();
                    if (isAgain)
                        checkRequestComplete();
                } else {
                    //adapter正在播放，跳过
                    log("requestAdaptersByGroup adapter正在播放，跳过 ");
                    requestAdaptersByGroup(mGroupId + 1, isAgain);
                }
            } else {
                // An empty group is skipped while a higher group exists. Past the last group the
                // rotation ends as a failure measured from mFirstRequestTime, and a retry is
                // scheduled.
                if (maxGroupId > mGroupId) {
                    isCompleteRequest = false;
                    log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
                    requestAdaptersByGroup(mGroupId + 1, isAgain);
                } else {
                    //全部请求完毕 执行 比价加载逻辑
                    mRequestGroupAdapters.clear();
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 全部轮转完 ");
                    reportRotaRequestAdFail(mFirstRequestTime);
                    DelayRequest();
                    if (isAgain)
                        checkRequestComplete();
                }
            }

        }
    }

    /**
     * Exploratory controllers never schedule waterfall retries. Others keep at most one pending
     * retry, reqInterTime ms away.
     */
    private void DelayRequest() {
        if(isExploratoryController) {
            return;
        }
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
    }

    /**
     * Starts one queued adapter per run and reposts itself after 1000 ms until the list is used
     * up. Example: three adapters are started at 0, 1 and 2 seconds.
     */
    private class GroupLoadRunnable implements Runnable {
        private int count = 0;

        public void addAdapter(BaseAdAdapter adapter) {
            adapters.add(adapter);
        }

        public List<BaseAdAdapter> adapters = new ArrayList<>();

        @Override
        public void run() {
            if (count < adapters.size()) {
                BaseAdAdapter adapter = adapters.get(count);
                count++;
                if (adapter != null) {
                    adapter.handle(0);
                    adapter.setDefaultShowType();
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * True when any member of the current group succeeded and is not the adapter on screen.
     */
    private boolean groupIsLoad() {
        boolean next = false;
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mRequestGroupAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            BaseAdAdapter adapter = iterator.next().getValue();
            if (adapter.getStateSuccess() && adapter != mShowAdapter) {
                next = true;
            }
        }
        return next;
    }

    /**
     * An empty group set means no rotation is pending. If nothing is on screen or loaded, a retry
     * is scheduled for a normal controller.
     */
    private boolean isRequestComplete() {
        log("isRequestComplete mRequestGroupAdapters : "+ mRequestGroupAdapters + " mShowAdapter ：" + mShowAdapter);
        if (mRequestGroupAdapters.isEmpty()) {
            isCompleteRequest = true;
            if (mShowAdapter == null && !isExploratoryController) {
                if (!isLoaded()) {
                    if (isCompleteRequest) {
                        mHandler.removeCallbacks(DelayRequestAdRunnable);
                        mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
                    }
                }
            }
            return true;
        }
        // Successful members not on screen are copied into mLoadAdapters if their key is free.
        // Started or requesting members keep the group open.
        boolean isGroupComplete = false;
        boolean isComplete = true;
        int loadAdapterCount = 0;
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mRequestGroupAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> entry = iterator.next();
            int platId = entry.getKey();
            BaseAdAdapter adapter = entry.getValue();
            // Any success makes the result true even while other members are pending, so prices
            // can be compared early.
            if(adapter.getStateSuccess()) {
                isGroupComplete = true;
            }
            if (adapter != mShowAdapter && adapter.getStateSuccess()) {
                loadAdapterCount++;
                log("getStateSuccess platid: " + platId);
                if (!mLoadAdapters.containsKey(adapter.getAdPriorityPercent())) {
                    mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
                }
            } else if (adapter != mShowAdapter && (adapter.getStateRequest() || adapter.getStateStart())) {
                log("getStateRequest platid: " + platId);
                isComplete = false;
            }
        }
        // When no member is pending the timeout is cancelled. Zero successes move on to the next
        // group; otherwise the rotation ends here.
        if (isComplete) {
            mHandler.removeCallbacks(TimeDownRunnable);
            if (loadAdapterCount == 0) {
                log("本组请求0个，轮转请求下一组");
                requestAdaptersByGroup(mGroupId + 1, false);
            } else {
                log("本组请求结束 loadAdapter : " + loadAdapterCount);
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
            }
            // isCompleteRequest can also have been set by the recursive call above, so success is
            // reported whenever something ended up loaded.
            if(isCompleteRequest) {
                if(!mLoadAdapters.isEmpty()) {
                    reportRotaRequestAdSuccess();
                }
                isGroupComplete = true;
            }
        }
        log("isRequestComplete isGroupComplete : " + isGroupComplete + " loadAdapterCount " + loadAdapterCount + " isComplete " + isComplete);
        return isGroupComplete;
    }

    /**
     * Entry point for load callbacks and the group timeout. The follow-up step acts only for an
     * exploratory round in REQUEST.
     */
    @Override
    public void checkRequestComplete() {
        if (isRequestComplete()) {
            log("WF非兜底组存在请求完成，比价");
            selectSuccessShowAd();
        } else {
            log("WF非兜底请求未完成，不比价");
        }
    }

    /**
     * Empty in this class; called after a bid load failure and when the last waterfall adapter is
     * shown.
     */
    public void setVideoStateCallBack() {
    }

    @Override
    public void postCollapseInterClose() {
        // Posted to the UI thread; by the time it runs, mShowAdapter may already be null.
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mShowAdapter != null) {
                    mShowAdapter.postCollapseClose();
                }
            }
        });
    }

    /**
     * 超时拉取下一组
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires skipOutTime + 2000 ms after a group starts. It only reruns the completion
            // check, so whether the group advances depends on adapter states at that moment.
            log("TimeDownRunnable group");
            checkRequestComplete();
        }
    };
    /**
     * Delayed end notice queued by selectSuccessShowAd; each new call removes it before deciding
     * again.
     */
    private Runnable notifyGroupRequestEndRunnable = new Runnable() {
        @Override
        public void run() {
            notifyExploratoryPriceRequestEnd();
        }
    };

    /**
     * Tells the shown adapter its show timed out and clears mShowAdapter, so the group logic may
     * request it again.
     */
    public Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platId = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + platId);
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    public void addCurrentTryTimes() {
        currentTryTimes++;
    }

    public int getCurrentTryTimes() {
        return currentTryTimes;
    }

    @Override
    public void resetCurrentTryTimes() {
        currentTryTimes = 0;
    }
}
