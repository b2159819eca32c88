/*
 * Manages one ad placement's grouped waterfall of platform adapters alongside bidding rounds held
 * in the base controller, and decides which cached ad to show. load or requestAdapters applies any
 * staged config and rebuilds the platform-id adapter maps. It then requests the reserve adapters
 * all at once and the grouped ones group by group from 1, moving to the next group when a group
 * yields nothing. Loaded waterfall adapters land in mLoadAdapters, a sorted map keyed by each
 * adapter's priority percent, which selectAdapter, show and selectSuccessShowAd read to compare
 * against the bid winner. Runnables on a main-looper Handler pace requests, enforce timeouts and
 * schedule retries, sharing isCompleteRequest and mRequestGroupAdapters with the load callbacks.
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
import tools.ThreadUtils;
import manager.AdManager;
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

public class DauGroupController extends BaseAdController2 {

    public String TAG = "DAUGroupController";

    //分组广告相关
    public ConcurrentSkipListMap<Double, BaseAdAdapter> mLoadAdapters = new ConcurrentSkipListMap<>();//已经完成的list
    /**
     * Grouped waterfall adapters keyed by platform id; rebuilt from config.adPlatDistribConfigs by
     * stopOldPlatAdapter and addNewPlatAdapter, and walked by requestAdaptersByGroup to pick the
     * current group.
     */
    public HashMap<Integer, BaseAdAdapter> mPlatIdAdapters = new HashMap<>();//本控制器中platid对应的广告适配器
    /**
     * Adapters of the group being requested. Its emptiness is how isRequestComplete tells that no
     * group is pending, so every path that finishes or abandons a group clears it.
     */
    public Map<Integer, BaseAdAdapter> mRequestGroupAdapters = new ConcurrentHashMap<>();//请求组中的适配器
    /**
     * Replaced on every requestAdaptersByGroup call, so its cursor always starts at the first
     * adapter of the new group.
     */
    public GroupLoadRunnable groupLoadRunable;
    /**
     * True when no group is in flight; DelayRequestAdRunnable, reportPlatformRequest and
     * selectSuccessShowAd only act when it is true.
     */
    public boolean isCompleteRequest = true;//是否全部组已经请求完成
    /**
     * Overall limit in milliseconds for one rotation across all groups, measured from
     * mFirstRequestTime; once exceeded, later groups are not requested.
     */
    public int iReqOutTime;//请求总超时时间
    /**
     * Per-adapter request timeout in milliseconds; TimeDownRunnable fires 2000 ms after it to
     * force a completion check.
     */
    public int skipOutTime;//轮询超时时间
    /**
     * Delay in milliseconds before a rotation that ended without a waterfall ad is retried; initAd
     * keeps it at least 5000.
     */
    public int reqInterTime;//广告请求间隔
    /**
     * Reset each time group 1 is requested, so iReqOutTime counts from the start of the current
     * rotation.
     */
    public long mFirstRequestTime = System.currentTimeMillis();//请求开始的时间
    public int SHOW_REQUEST_TIME = 3000;
    /**
     * Group currently being requested, compared with adapter.getAdGroupId().
     */
    public int mGroupId = 1;//当前分组
    /**
     * Fallback returned by getShowOutTime when nothing is showing.
     */
    public int SHOW_TIME = 4000;//广告播放的超时时间

    /**
     * Bound to the main looper, so every runnable posted here (group loading, timeouts, retries,
     * exploratory notices) runs on the UI thread in posting order.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    //预留广告平台的适配器
    public HashMap<Integer, BaseAdAdapter> mOutPlatIdAdapters = new HashMap<>();
    /**
     * Set when load runs and read through isRequestAds.
     */
    private volatile boolean isRequestAds = false;
    private volatile boolean isMinimumExploratoryPriceGroup = false;//最小梯度分组的tag
    private volatile boolean isOutAdvanceShowController = false;
    private volatile boolean isStopExploratory = false;
    private volatile ExploratoryPriceMode exploratoryPriceMode = ExploratoryPriceMode.DEFAULT;
    /**
     * load sets REQUEST; checkExploratoryPriceBidStatus and checkExploratoryPriceBidLoadStatus
     * move REQUEST_SUCCESS back to REQUEST before posting the end notice.
     */
    private volatile ExploratoryPriceRequestStatus exploratoryPriceRequestStatus = ExploratoryPriceRequestStatus.DEFAULT;

    /**
     * Changed only through addCurrentTryTimes and resetCurrentTryTimes.
     */
    private volatile int currentTryTimes = 0;
    public final int MAX_RETRY_TIMES = 2;
    private volatile boolean canStartRetryRequest = false;

    /**
     * initAd runs after the base init and reads config; if config is still null the timing fields
     * stay 0.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    /**
     * Converts the config's second values to milliseconds, truncating fractions. If either timeout
     * is too short both are replaced as a pair: reqOutTime 120 s with skipOutTime 20 s gives 20000
     * < 30000, so skipOutTime becomes 60000 and iReqOutTime 300000, discarding the 120000.
     * reqInterTime 2.5 s gives 2500, raised to 5000.
     */
    private void initAd(Context context) {
        if (config == null)
            return;
        //毫秒为单位
        iReqOutTime = new Double(config.reqOutTime * 1000).intValue();
        skipOutTime = new Double(config.skipOutTime * 1000).intValue();
        log("iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
        if (skipOutTime < 30 * 1000 || iReqOutTime < 100 * 1000) {
            skipOutTime = 60 * 1000;
            iReqOutTime = 300 * 1000;
        }
        reqInterTime = new Double(config.reqInterTime * 1000).intValue();
        if (reqInterTime < 5000)
            reqInterTime = 5000;

    }

    /**
     * Applies any config staged by reSetConfig and rebuilds the adapter maps before requesting, so
     * requestAdapters' own updateNewConfig then finds nothing staged and does not rebuild a second
     * time.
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
     * A bid winner that reports not loaded is treated as lost: the win adapter is cleared and the
     * bid marked failed, leaving only the waterfall candidate for showBestPriceAdapter.
     */
    public void show(final AdShowCallback adShowCallback) {

        BaseAdAdapter wfReadyBestPriceAdapter = getWfReadyBestPriceAdapter();
        BaseAdAdapter bidReadBestPriceAdapter = null;

        if (isBidLoadSuccess()) {
            BaseAdAdapter bidAdapter = getBidWinAdapter();
            if (isAdsReady(bidAdapter)) {
                bidReadBestPriceAdapter = bidAdapter;
            } else {
                setWinAdapter(null);
                setBidFalse();
                log("比价胜利且缓存完成，但平台isReady返回为假，直接算竞败");
            }
        }

        log("wfBestPriceAdapter " + wfReadyBestPriceAdapter + " bidBestPriceAdapter " + bidReadBestPriceAdapter + " bidStatus " + status);
        showBestPriceAdapter(wfReadyBestPriceAdapter, bidReadBestPriceAdapter, adShowCallback);
    }

    /**
     * Lets GetCompareC2SPricePlat choose between the loaded C2S bid adapter and the top waterfall
     * candidate; the chosen adapter is dropped from mRequestGroupAdapters so later group checks no
     * longer count it.
     */
    public void tryExploratoryAdvanceShow(final AdShowCallback adShowCallback) {

        BaseAdAdapter bidC2SAdAdapter = GetLoadC2SBidAdapter();
        BaseAdAdapter dauAdapter = selectAdapter();
        BaseAdAdapter c2SAdvanceShowAdapter = GetCompareC2SPricePlat(bidC2SAdAdapter, dauAdapter);
        if (c2SAdvanceShowAdapter != null) {
            mRequestGroupAdapters.remove(c2SAdvanceShowAdapter.getAdPlatId());
            showAdsAdapter(c2SAdvanceShowAdapter, adShowCallback);
        } else {
            adShowCallback.onAdFailedToShow(" tryExploratoryAdvanceShow dauAdapter null ");
        }
    }

    /**
     * With no candidate at all, falls back to an early C2S bid show. A bid beats the waterfall on
     * an equal price; when the waterfall is strictly higher the bid is marked lost first. With
     * only a waterfall candidate, a loaded C2S bid adapter may still take its place through
     * GetCompareC2SPricePlat.
     */
    private void showBestPriceAdapter(BaseAdAdapter wfAdapter, BaseAdAdapter bidAdapter, AdShowCallback adShowCallback) {
        if (null == wfAdapter && null == bidAdapter) {
            tryAdvanceShowBid(adShowCallback);
            return;
        }

        if (bidAdapter != null) {
            if (null == wfAdapter || bidAdapter.getAdPrice() >= wfAdapter.getAdPrice()) {
                showAdsAdapter(bidAdapter, adShowCallback);
            } else {
                log("bid 比价失败");
                //bid 竞争胜利，过程中比价旧的wf失败，需要给他标志成胜利不可show
                setWinAdapter(null);
                setBidFalse();
                showAdsAdapter(wfAdapter, adShowCallback);
            }
        } else {
            BaseAdAdapter c2SAdapter = GetLoadC2SBidAdapter();
            BaseAdAdapter c2SAdvanceShowAdapter = GetCompareC2SPricePlat(c2SAdapter, wfAdapter);
            showAdsAdapter(c2SAdvanceShowAdapter, adShowCallback);
        }
    }

    /**
     * The only source left is a loaded C2S bid adapter, flagged with setC2SAdvanceShowType before
     * showing. The failure message carries the bid status and whether the waterfall map is empty.
     */
    private void tryAdvanceShowBid(AdShowCallback adShowCallback) {

        BaseAdAdapter bidC2SAdAdapter = GetLoadC2SBidAdapter();
        BaseAdAdapter c2SAdvanceShowAdapter = GetCompareC2SPricePlat(bidC2SAdAdapter, null);

        if (c2SAdvanceShowAdapter != null) {
            c2SAdvanceShowAdapter.setC2SAdvanceShowType();
            showAdsAdapter(c2SAdvanceShowAdapter, adShowCallback);
        } else {
            adShowCallback.onAdFailedToShow("show fail wf无缓存 且 bid 无法展示/提前展示 bid status " + status + " mLoadAdapters isEmpty " + mLoadAdapters.isEmpty());
        }
    }

    /**
     * Waterfall adapters leave mLoadAdapters first so selectAdapter cannot pick the same cached ad
     * again. mShowAdapter is set before anything else so group logic skips this adapter while it
     * plays. The caller hears of success before startShowAd runs, and setVideoStateCallBack runs
     * when no waterfall ad remains cached.
     */
    private void showAdsAdapter(BaseAdAdapter showAdapter, AdShowCallback adShowCallback) {

        if (!showAdapter.isBidding()) {
            if (mLoadAdapters.containsValue(showAdapter))
                removeLoadAdapters(showAdapter);
        }

        mShowAdapter = showAdapter;
        adShowCallback.onAdSuccessShow();
        showAdapter.addFullScreenView();
        if (showAdapter.isBidding() && !showAdapter.isOutPlatC2SShowAdapter()) {
            setBidShowStatus();
        }

        showAdapter.startShowAd();
        if (mLoadAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
    }

    /**
     * Tells the showing adapter its show timed out and clears mShowAdapter; the lifecycle
     * forwarding methods below then do nothing.
     */
    public Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platid = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + platid);
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    /**
     * A null adapter counts as not ready.
     */
    private boolean isAdsReady(BaseAdAdapter adapter) {
        return null != adapter && adapter.isLoaded();
    }

    /**
     * 从已缓存的广告中选出价格最高的适配器，同价同组时选展示占比较低的
     */
    @Override
    public BaseAdAdapter selectAdapter() {
        // Skip-list keys come out in ascending order, so the scan starts from the smallest key. A
        // key's group is its integer part of key/100: 250.5 gives group 2, 99 gives group 0. Price
        // decides first; on an equal price in the same group the adapter with the lower show
        // percent replaces the pick, while an equal price in another group keeps the earlier one.
        List<Double> ListKey = new ArrayList<>(mLoadAdapters.keySet());
        if (ListKey.size() < 1) {
            BaseAdAdapter dauAdapter = null;
            log("selectAdapter dauAdapter " + dauAdapter);
            return dauAdapter;
        }
        // 获取metrci值最高的和当前组
        BaseAdAdapter dauAdapter = mLoadAdapters.get(ListKey.get(0));
        int maxDAUGroup = (int) (ListKey.get(0) / 100);
        double maxPrice = dauAdapter.getAdPrice();
        // 遍历所有的metric值，找到最高的、同广告组metric值最高的
        for (int i = 1; i < ListKey.size(); i++) {
            BaseAdAdapter currAdapter = mLoadAdapters.get(ListKey.get(i));
            int currDAUGroup = (int) (ListKey.get(i) / 100);
            double currPrice = currAdapter.getAdPrice();
            if (currPrice > maxPrice) {
                // Every adapter that raises the running maximum is marked, even one later
                // overtaken: prices 1.0, 2.0, 3.0 in key order mark both the 2.0 and 3.0 adapters,
                // and 3.0 is returned.
                currAdapter.setHighPriceShowType();
                maxPrice = currPrice;
                dauAdapter = currAdapter;
                maxDAUGroup = currDAUGroup;
            } else if (currPrice == maxPrice && currDAUGroup == maxDAUGroup
                    && dauAdapter.getShowNumPercent() > currAdapter.getShowNumPercent()) {
                maxPrice = currPrice;
                dauAdapter = currAdapter;
                maxDAUGroup = currDAUGroup;
            }
        }
        log("selectAdapter dauAdapter plat：" + dauAdapter.getAdPlatId() + " price：" + dauAdapter.getAdPrice());
        return dauAdapter;
    }


    /**
     * Repeats selectAdapter until the pick is ready or nothing is left. An unready pick is removed
     * from mLoadAdapters (removeLoadAdapters keeps bidding adapters), reported through
     * adsOnAdTimeOutShowNewEvent(10000) and re-requested with handle(0), then the search runs
     * again on the smaller map.
     */
    @Override
    public BaseAdAdapter getWfReadyBestPriceAdapter() {
        BaseAdAdapter dauAdapter = selectAdapter();
        if (dauAdapter == null) {
            return null;
        }
        if (isAdsReady(dauAdapter)) {
            return dauAdapter;
        }
        if (mLoadAdapters.containsValue(dauAdapter))
            removeLoadAdapters(dauAdapter);

        dauAdapter.adsOnAdTimeOutShowNewEvent(10000);
        dauAdapter.handle(0);
        dauAdapter.setDefaultShowType();
        return getWfReadyBestPriceAdapter();
    }

    /**
     * Bidding adapters are never removed here. Every entry holding this same instance is removed
     * through the entry set while iterating, which the skip-list map's weakly consistent iterator
     * permits.
     */
    private void removeLoadAdapters(BaseAdAdapter adapter) {

        if (adapter.isBidding())
            return;

        for (Map.Entry<Double, BaseAdAdapter> entry : mLoadAdapters.entrySet()) {
            BaseAdAdapter loadadapter = entry.getValue();
            if (loadadapter == adapter) {
                mLoadAdapters.entrySet().remove(entry);
            }
        }
    }

    /**
     * Adapters of type WTF are waterfall: stored under their priority percent, replacing any
     * adapter already at that key, then the group is re-checked. Other types feed the base bid
     * flow, except out-platform C2S adapters, which are neither stored nor reported here.
     */
    public void onAdLoaded(BaseAdAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
            checkRequestComplete();
        } else if (!adapter.isOutPlatC2SShowAdapter()) {
            onBidLoad(adapter, true);
            checkExploratoryPriceBidLoadStatus();
        }
    }

    /**
     * Always clears mShowAdapter. Waterfall adapters stop there; a bidding adapter ends its round
     * through the base class, the exploratory or normal variant, and an out-platform C2S adapter
     * is finished instead.
     */
    public void onAdClosed(BaseAdAdapter adapter) {
        mShowAdapter = null;

        if (adapter == null || !adapter.isBidding())
            return;

        if (!adapter.isOutPlatC2SShowAdapter()) {
            if (isExploratoryController) {
                super.closeExploratoryBid();
            } else {
                super.closeBid();
            }
        } else {
            adapter.finish();
        }


    }

    /**
     * A waterfall failure only triggers a group completion check; a bid failure is reported to the
     * base class, then the video state callback and the exploratory load check run.
     */
    public void onAdFailedToLoad(BaseAdAdapter adapter, String error) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            checkRequestComplete();
        } else {
            onBidLoad(adapter, false);
            setVideoStateCallBack();
            checkExploratoryPriceBidLoadStatus();
        }
    }

    /**
     * Bid price notifications are handled by the base class.
     */
    public void onAdBidPrice(BaseAdAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }


    /**
     * Applies a staged config only if one exists. The requests run when TimeTaskManager fires the
     * task registered under this controller's toString(): reserve adapters first, then group 1
     * with isComplete true so a finished rotation calls checkRequestComplete.
     */
    public void requestAdapters() {
        if (updateNewConfig()) {
            setRequestAdAdapter();
        }

        log(" requestAdapters:" + AdType);
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskListener() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + DauGroupController.this);
                requestAdaptersOutPlat();
                requestAdaptersByGroup(1, true);
            }
        });
    }


    /**
     * 重置请求部分
     */
    private void setRequestAdAdapter() {


        // Works on a synchronized copy of the distribution list; with a null config the list is
        // empty, so stopOldPlatAdapter stops and removes every grouped adapter. Stale adapters are
        // stopped before new ones are added, then reserve adapters and bid config follow.
        List<PlatDistribConfig> ListPlatDistribConfig = new ArrayList<>();
        if (config != null) {
            ListPlatDistribConfig = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }
        stopOldPlatAdapter(ListPlatDistribConfig);

        addNewPlatAdapter(ListPlatDistribConfig);

        addOutPlatAdapter();

        setBidConfig();
    }

    /**
     * An adapter whose platform id is absent from the list has stopLoad called and is removed
     * through the iterator, which avoids a ConcurrentModificationException on the HashMap.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> ListPlatDistribConfig) {
        // 清除保留平台适配器列表中停用的适配器
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> entry = iterator.next();
            int platid = entry.getKey();
            boolean isContain = false;
            for (int i = 0; i < ListPlatDistribConfig.size(); i++) {
                if (platid == ListPlatDistribConfig.get(i).platId) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * Platforms without an adapter class are skipped. Existing adapters are reconfigured in place
     * and keep their load state; new ones come from newDAUAdsdapter, and a null result leaves the
     * platform out.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> ListPlatDistribConfig) {
        for (int i = 0; i < ListPlatDistribConfig.size(); i++) {
            PlatDistribConfig platDistribConfig = ListPlatDistribConfig.get(i);
            Class cls = getClassByAdPlatId(platDistribConfig.platId);
            if (null == cls) {
                log("addNewPlatAdapter 无此适配器 : " + platDistribConfig.platId);
                continue;
            }

            BaseAdAdapter adapter;
            if (mPlatIdAdapters.containsKey(platDistribConfig.platId)) {
                adapter = mPlatIdAdapters.get(platDistribConfig.platId);
                if (config != null && null != adapter) {
                    //重新赋值
                    adapter.reSetConfig(config, platDistribConfig);
                    mPlatIdAdapters.put(platDistribConfig.platId, adapter);
                }
            } else {
                //创建响应的适配器
                adapter = newDAUAdsdapter(cls, platDistribConfig);
                if (null != adapter) {
                    //加入mPlatIdAdapters
                    mPlatIdAdapters.put(platDistribConfig.platId, adapter);
                }
            }
        }
    }

    /**
     * In this class it returns null, so the add methods only reconfigure adapters already in the
     * maps.
     */
    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> cls, PlatDistribConfig platDistribConfig) {
        return null;
    }

    /**
     * Same reconcile as addNewPlatAdapter for the reserve map, but adapters of dropped platforms
     * are not removed one by one; only an empty reserve list clears the whole map.
     */
    private void addOutPlatAdapter() {
        List<PlatDistribConfig> outPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            outPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }

        if (outPlatDistribConfigs.size() == 0)
            mOutPlatIdAdapters.clear();

        for (int i = 0; i < outPlatDistribConfigs.size(); i++) {

            PlatDistribConfig platDistribConfig = outPlatDistribConfigs.get(i);
            Class cls = getClassByAdPlatId(platDistribConfig.platId);
            if (null == cls) {
                log("addOutPlatAdapter 无此适配器 : " + platDistribConfig.platId);
                continue;
            }

            BaseAdAdapter adapter;
            if (mOutPlatIdAdapters.containsKey(platDistribConfig.platId)) {
                adapter = mOutPlatIdAdapters.get(platDistribConfig.platId);
                if (null != adapter && null != config) {
                    //重新赋值
                    adapter.reSetConfig(config, platDistribConfig);
                }
                mOutPlatIdAdapters.put(platDistribConfig.platId, adapter);
            } else {
                //创建响应的适配器
                adapter = newDAUAdsdapter(cls, platDistribConfig);
                if (null != adapter) {
                    //加入mPlatIdAdapters
                    mOutPlatIdAdapters.put(platDistribConfig.platId, adapter);
                }
            }
        }
    }

    //按分组依次请求：本组无可请求的适配器时轮转到下一组
    public void requestAdaptersByGroup(int groupId, boolean isComplete) {

        // With no grouped adapters only bids start; an exploratory controller with no bid request
        // in progress gets its end notice posted right away.
        if (mPlatIdAdapters.size() < 1) {
            log("requestAdaptersByGroup 空轮转  ");
            setRequestBid();
            if (isExploratoryController && !isRequestBidStatus()) {
                log("bid no request stauts 直接通知上层结束");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyExploratoryPriceRequestEnd();
                    }
                });
            }
            return;
        }

        int loadAdapterCount = 0;
        mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);
        // Group 1 starts a rotation: the iReqOutTime clock restarts and bids start alongside.
        // Later groups are abandoned once the rotation is too long: with 300000 ms, a group
        // reached 310 s after group 1 reports failure and schedules a retry instead.
        if (mGroupId == 1) {
            //给个起始时间 mFirstRequestTime给个系统毫秒数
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

        int adapterCount = 0;
        mRequestGroupAdapters.clear();
        int maxGroupId = 1;
        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();

        groupLoadRunable = new GroupLoadRunnable();

        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> entry = iterator.next();
            int id = entry.getKey();
            BaseAdAdapter adapter = entry.getValue();

            //取出数据中的最大组数
            if (adapter.getAdGroupId() > maxGroupId)
                maxGroupId = adapter.getAdGroupId();

            //采集同组数据
            if (adapter.getAdGroupId() == mGroupId) {
                adapterCount++;
                mRequestGroupAdapters.put(id, adapter);

                // Adapters that are requesting, already succeeded or showing count toward the
                // group but are not requested again.
                if (adapter.getStateRequest() || adapter.getStateSuccess() || adapter == mShowAdapter)
                    continue;

                //避免重复加载
                Iterator<Double> iterator1 = mLoadAdapters.keySet().iterator();
                // An adapter is also skipped when a cached waterfall ad has the same non-empty
                // adIdVals; an empty adIdVals never matches.
                boolean isNeedRequest = true;
                while (iterator1.hasNext()) {
                    Double key = iterator1.next();
                    BaseAdAdapter adapter1 = mLoadAdapters.get(key);
                    String adIdVals = adapter.getAdPlatConfig().adIdVals;
                    if (!TextUtils.isEmpty(adIdVals) && adIdVals.equals(adapter1.getAdPlatConfig().adIdVals)) {
                        isNeedRequest = false;
                        break;
                    }
                }
                if (isNeedRequest) {
                    loadAdapterCount++;
                    // Each queued adapter gets skipOutTime and the start state now, so
                    // isRequestComplete sees it as pending before GroupLoadRunnable reaches it.
                    adapter.setReqOutTime(skipOutTime);
                    adapter.setStateStart();
                    groupLoadRunable.addAdapter(adapter);
                }
            }
        }

        // Requests are staggered by GroupLoadRunnable; TimeDownRunnable forces a check 2000 ms
        // after skipOutTime in case some adapter never calls back.
        if (loadAdapterCount > 0) {
            isCompleteRequest = false;
            log("requestAdaptersByGroup 开始请求组 : " + mGroupId);
            mHandler.post(groupLoadRunable);
            mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
        } else if (adapterCount > 0) {
            isCompleteRequest = false;
            if (maxGroupId == mGroupId && mPlatIdAdapters.size() == 1) {
                isCompleteRequest = true;
                log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
                mRequestGroupAdapters.clear();
                if (isComplete)
                    checkRequestComplete();
            } else if (groupIsLoad()) {
                isCompleteRequest = true;
                log("requestAdaptersByGroup 本组存在成功，不请求 ");
                mRequestGroupAdapters.clear();
                if (isComplete)
                    checkRequestComplete();
            } else {
                log("requestAdaptersByGroup adapter正在播放，跳过 ");
                requestAdaptersByGroup(mGroupId + 1, isComplete);
            }

        } else if (maxGroupId > mGroupId) {
            isCompleteRequest = false;
            log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
            requestAdaptersByGroup(mGroupId + 1, isComplete);
        } else {
            mRequestGroupAdapters.clear();

            isCompleteRequest = true;
            log("requestAdaptersByGroup 全部轮转完 ");
            reportRotaRequestAdFail(mFirstRequestTime);
            //全部轮转完，加载失败，间隔后重新轮转
            DelayRequest();
            if (isComplete)
                checkRequestComplete();
        }

    }

    /**
     * True when any adapter of the current group has succeeded and is not the one showing.
     */
    private boolean groupIsLoad() {
        boolean isLoad = false;
        for (Map.Entry<Integer, BaseAdAdapter> entry : mRequestGroupAdapters.entrySet()) {
            BaseAdAdapter playAdapter = entry.getValue();
            if (playAdapter.getStateSuccess() && playAdapter != mShowAdapter) {
                isLoad = true;
            }
        }
        return isLoad;
    }

    /**
     * Fires skipOutTime + 2000 ms after a group starts so a group whose adapters never call back
     * still gets checked.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            log("TimeDownRunnable group");
            checkRequestComplete();
        }
    };


    /**
     * 检测请求是否完成
     */
    private boolean isRequestComplete() {
        // An empty group map means no group is pending; a non-exploratory controller with nothing
        // showing and nothing loaded also schedules a retry after reqInterTime.
        log("isRequestComplete mRequestGroupAdapters : " + mRequestGroupAdapters + " mShowAdapter ：" + mShowAdapter);
        if (mRequestGroupAdapters.isEmpty()) {
            isCompleteRequest = true;

            if (mShowAdapter == null && !isExploratoryController && !isLoaded() && isCompleteRequest) {
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
            }
            return true;
        }

        boolean isGroupComplete = false;
        boolean isComplete = true;
        int loadAdapterCount = 0;
        // Moves each non-showing success into mLoadAdapters if its key is free and counts it; any
        // non-showing adapter still started or requesting keeps the group pending.
        for (Map.Entry<Integer, BaseAdAdapter> entry : mRequestGroupAdapters.entrySet()) {
            int platID = entry.getKey();
            BaseAdAdapter playAdapter = entry.getValue();

            if (playAdapter.getStateSuccess()) {
                isGroupComplete = true;
            }

            if (playAdapter != mShowAdapter && playAdapter.getStateSuccess()) {
                log("getStateSuccess platid: " + platID);
                if (!mLoadAdapters.containsKey(playAdapter.getAdPriorityPercent())) {
                    mLoadAdapters.put(playAdapter.getAdPriorityPercent(), playAdapter);
                }

                loadAdapterCount++;
            } else if (playAdapter != mShowAdapter && (playAdapter.getStateRequest() || playAdapter.getStateStart())) {
                log("getStateRequest platid: " + platID);
                isComplete = false;
            }
        }
        // Once the group has settled the timeout is cancelled. A group with no success rotates to
        // the next without isComplete, so that call does not recurse into checkRequestComplete;
        // this group then counts as complete only if that call left isCompleteRequest true,
        // meaning the rotation ended.
        if (isComplete) {
            mHandler.removeCallbacks(TimeDownRunnable);
            if (loadAdapterCount == 0) {
                //本组请求0个，轮转请求下一组
                log("本组请求0个，轮转请求下一组");
                requestAdaptersByGroup(mGroupId + 1, false);
            } else {
                log("本组请求结束 loadAdapter : " + loadAdapterCount);
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
            }
            if (isCompleteRequest) {
                if (!mLoadAdapters.isEmpty()) {
                    reportRotaRequestAdSuccess();
                }
                isGroupComplete = true;
            } else {
                isGroupComplete = false;
            }
        }

        log("isRequestComplete isGroupComplete : " + isGroupComplete + " loadAdapterCount " + loadAdapterCount + " isComplete " + isComplete);
        return isGroupComplete;
    }

    /**
     * The price comparison runs only when the current group counts as complete.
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
     * An exploratory controller returns early while the waterfall is in flight or its bid is
     * requesting or loading. Otherwise the comparison needs a complete waterfall and a settled bid
     * state; the winning price goes to AdsManager.ecpmCallBack, and the end notice is sent on
     * every path that gets past the early return, even when no comparison ran.
     */
    private void selectSuccessShowAd() {
        log(" selectSuccessShowAd isCompleteRequest : " + isCompleteRequest + " bidStatus " + status);
        if (isExploratoryController && (!isCompleteRequest || isRequestBidStatus() || isLoadBidStatus())) {
            return;
        }

        //全部平台请求完成，开始比价
        if (isCompleteRequest && (isSuccessBidAd() || isNoBid() || isBidFail() || isLoadFail())) {

            BaseAdAdapter bidAdapter = null;
            double maxBidPrice = 0;
            int requestPlatId = -1;

            double wfPrice = 0;
            BaseAdAdapter wfBestPriceAdapter = null;
            int wfPlatId = -1;
            if (!mLoadAdapters.isEmpty()) {
                wfBestPriceAdapter = getWfReadyBestPriceAdapter();
                if (wfBestPriceAdapter != null) {
                    wfPrice = wfBestPriceAdapter.getAdPrice();
                    wfPlatId = wfBestPriceAdapter.getAdPlatId();
                } else {
                    setVideoStateCallBack();
                }
            }

            if (isSuccessBidAd()) {
                bidAdapter = getBidWinAdapter();
                if (bidAdapter != null) {
                    maxBidPrice = bidAdapter.getAdPrice();
                    requestPlatId = bidAdapter.getAdPlatId();
                }
            }

            // Prices stay 0 and platform ids -1 for a side with nothing, so any positive bid beats
            // an empty waterfall. The bid must be strictly higher, unlike show where a tie goes to
            // the bid: bid 2.0 against waterfall 2.0 is a waterfall win. The bid's lose price is
            // only ever raised to the waterfall price.
            if (bidAdapter != null && maxBidPrice > wfPrice) {
                log(" Bidding win：" + "platId:" + requestPlatId + " price:" + maxBidPrice);
                if (wfPrice > bidAdapter.getLosePrice()) {
                    bidAdapter.setLosePrice(wfPrice);
                    bidAdapter.setLosePlat(wfPlatId);
                }
                loadRealWinBid(bidAdapter);

                if (config != null)
                    AdsManager.getInstance().ecpmCallBack(config.adzType, maxBidPrice);
            } else {
                log(" Waterfall win：" + "platId:" + wfPlatId + " price:" + wfPrice);
                if (isSuccessBidAd()) {
                    notifyBidResult(false, wfPrice);
                    setBidFalse();
                }
                if (wfBestPriceAdapter != null) {
                    wfBestPriceAdapter.setLosePrice(maxBidPrice);
                    wfBestPriceAdapter.setLosePlat(requestPlatId);
                }
                if (config != null)
                    AdsManager.getInstance().ecpmCallBack(config.adzType, wfPrice);
            }
        }

        notifyExploratoryPriceRequestEnd();
    }


    /**
     * Any cached waterfall entry, a loaded bid, or a loaded C2S bid adapter counts.
     */
    @Override
    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters + " status: " + status);
        return !mLoadAdapters.isEmpty() || isBidLoadSuccess() || GetLoadC2SBidAdapter() != null;
    }

    /**
     * Unlike isLoaded, ignores bids and cached ads whose platform id is in the reserve map, so a
     * reserve ad alone does not stop DelayRequestAdRunnable from retrying.
     */
    public boolean isWaterfallLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        if (mLoadAdapters == null || mLoadAdapters.size() <= 0) {
            return false;
        }

        Iterator<Map.Entry<Double, BaseAdAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        boolean isLoad = false;
        while (iterator.hasNext()) {
            Map.Entry<Double, BaseAdAdapter> loadAda = iterator.next();
            BaseAdAdapter adAdapter = loadAda.getValue();
            int id = adAdapter.getAdPlatId();
            if (!mOutPlatIdAdapters.containsKey(id)) {
                isLoad = true;
                break;
            }
        }
        return isLoad;
    }

    /**
     * For an exploratory controller whose request had succeeded but now has nothing loaded and no
     * bid loading, the status goes back to REQUEST and the end notice is posted to the main
     * thread.
     */
    @Override
    public void checkExploratoryPriceBidStatus() {
        if (!isExploratoryController || !isExploratoryPriceRequestSuccess() || isLoaded() || isLoadBidStatus())
            return;
        setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                log("bid win but sdk return no ready 重新拉起轮转");
                notifyExploratoryPriceRequestEnd();
            }
        });
    }

    /**
     * After the base report, a non-exploratory controller with nothing loaded and no group pending
     * re-requests at once by posting the retry with zero delay, replacing any pending one.
     */
    @Override
    public void reportPlatformRequest() {
        super.reportPlatformRequest();
        if (!isExploratoryController && !isLoaded() && isCompleteRequest) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, 0);
        }
    }

    /**
     * Runs after bid loads and failures; when an exploratory request had succeeded but the bid
     * failed and no waterfall ad is cached, the status returns to REQUEST and the end notice is
     * posted.
     */
    private void checkExploratoryPriceBidLoadStatus() {
        log("checkExploratoryPriceBidLoadStatus " + getExploratoryPriceRequestStatus() + " mRequestGroupAdapters " + mRequestGroupAdapters
                + " mLoadAdapters isEmpty： " + mLoadAdapters.isEmpty() + " bid status " + status);
        if (isExploratoryController && isLoadFail() && isExploratoryPriceRequestSuccess() && mLoadAdapters.isEmpty()) {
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
     * The new config is staged, not applied; updateNewConfig swaps it in on the next load or
     * requestAdapters. An exploratory controller is flagged to stop when the new config is not
     * custom type or has no platforms, or when reqOpzRule changes to or from 789. A normal
     * controller without platforms requests at once if the new config has some and AdManager
     * allows requests for its adzCode.
     */
    @Override
    public void reSetConfig(AdConfig2 newConfig) {
        log("reSetConfig " + "reSetConfig " + newConfig);
        this.newConfig = newConfig;

        if (isExploratoryController) {
            //这里代表了初始上层是无匹配的，需要更新，比如改成了兜底组，或更新到其他组
            //从兜底组到普通组也需要重置
            //普通组到普通组不需要重置
            if (isCustomNoPlatConfig(newConfig) || (newConfig.reqOpzRule == 789 && config.reqOpzRule != 789) || (config.reqOpzRule == 789 && newConfig.reqOpzRule != 789)) {
                setStopExploratory(true);
            }
        } else if (isNoPlatConfig(config) && !isNoPlatConfig(newConfig) && AdManager.getInstance().isRequestAds(newConfig.adzCode)) {
            requestAdapters();
        }
    }

    /**
     * Null counts as having no platforms; otherwise the bid ids, grouped list and reserve list
     * must all be empty.
     */
    private boolean isNoPlatConfig(AdConfig2 adConfig2) {
        return adConfig2 == null || adConfig2.bidPlatVirIds.isEmpty() && adConfig2.adPlatDistribConfigs.isEmpty() && adConfig2.outAdPlatDistribConfigs.isEmpty();
    }

    /**
     * Also true for any config whose union type is not CUSTOM_ADZ_UNION_TYPE.
     */
    private boolean isCustomNoPlatConfig(AdConfig2 adConfig2) {
        return adConfig2 == null || adConfig2.adzUnionType != AdzTypeEnum.CUSTOM_ADZ_UNION_TYPE || adConfig2.bidPlatVirIds.isEmpty() && adConfig2.adPlatDistribConfigs.isEmpty() && adConfig2.outAdPlatDistribConfigs.isEmpty();
    }

    /**
     * 更换广告配置：新来的配置是否需要更新
     */
    private boolean updateNewConfig() {
        // Returns true only when a staged config was moved into config; clearing the staged slot
        // makes each one apply once.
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
     * Each run requests the next adapter with handle(0) and reposts itself 1000 ms later until the
     * list is used up: three adapters are requested at 0, 1 and 2 s, and the run at 3 s does
     * nothing and stops. count is per instance, so a fresh instance starts from the first adapter.
     */
    private class GroupLoadRunnable implements Runnable {

        private int count = 0;
        public List<BaseAdAdapter> adapters = new ArrayList<>();

        public void addAdapter(BaseAdAdapter adapter) {
            adapters.add(adapter);
        }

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
     * Cancels any pending delayed retry before requesting immediately, so the two do not both run.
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
     * Exploratory controllers never retry on their own; removing before posting keeps at most one
     * retry pending.
     */
    private void DelayRequest() {
        if (isExploratoryController)
            return;
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
    }

    /**
     * Retries only when no non-reserve waterfall ad is cached and no group is in flight.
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
     * These lifecycle calls reach only the adapter currently showing and are dropped when none is.
     */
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShowAdapter != null) {
            mShowAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void close() {
        super.close();
    }

    /**
     * mShowAdapter is read inside the UI-thread runnable, so it may have been cleared by the time
     * it runs.
     */
    @Override
    public void postCollapseInterClose() {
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
     * Uses the showing adapter's own timeout, otherwise SHOW_TIME, 4000 ms.
     */
    public int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return SHOW_TIME;
    }

    /**
     * Each message is prefixed with TAG and AdType.
     */
    private void log(String message) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }

    /**
     * Reserve adapters are not grouped: every eligible one is requested at once with a fixed 90000
     * ms timeout, skipping any requesting, succeeded or showing. They never enter
     * mRequestGroupAdapters, so group completion does not wait for them.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.size() < 1)
            return;

        Iterator<Map.Entry<Integer, BaseAdAdapter>> iterator = mOutPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdAdapter> entry = iterator.next();
            BaseAdAdapter adapter = entry.getValue();
            if (adapter.getStateRequest() || adapter.getStateSuccess() || adapter == mShowAdapter)
                continue;

            adapter.setReqOutTime(90000);
            adapter.handle(0);
            adapter.setDefaultShowType();
        }
    }

    @Override
    public boolean isCanStartRetryRequest() {
        return canStartRetryRequest;
    }

    @Override
    public void setCanStartRetryRequest(boolean canStartRetryRequest) {
        this.canStartRetryRequest = canStartRetryRequest;
    }

    @Override
    public void setMinimumExploratoryPriceGroup(boolean minimumExploratoryPriceGroup) {
        isMinimumExploratoryPriceGroup = minimumExploratoryPriceGroup;
    }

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

    @Override
    public boolean isStopExploratory() {
        return isStopExploratory;
    }

    @Override
    public void setStopExploratory(boolean stopExploratory) {
        isStopExploratory = stopExploratory;
    }

    @Override
    public boolean isRequestAds() {
        return isRequestAds;
    }

    @Override
    public boolean isExploratoryPriceRequestDefault() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.DEFAULT;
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
    public ExploratoryPriceMode getExploratoryPriceMode() {
        return exploratoryPriceMode;
    }

    @Override
    public void setExploratoryPriceMode(ExploratoryPriceMode exploratoryPriceMode) {
        this.exploratoryPriceMode = exploratoryPriceMode;
    }

    @Override
    public ExploratoryPriceRequestStatus getExploratoryPriceRequestStatus() {
        return exploratoryPriceRequestStatus;
    }

    @Override
    public void setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus exploratoryPriceRequestStatus) {
        this.exploratoryPriceRequestStatus = exploratoryPriceRequestStatus;
    }

    public void addCurrentTryTimes() {
        currentTryTimes += 1;
    }

    @Override
    public void resetCurrentTryTimes() {
        currentTryTimes = 0;
    }

    public int getCurrentTryTimes() {
        return currentTryTimes;
    }

    /**
     * 上层试探非兜底组比价用的是wf和req阶段bid平台中拿价格更高的
     */
    @Override
    public double getBestPrice() {
        // Takes the bid winner's price when a bid loaded, otherwise a loaded C2S bid adapter's.
        // The waterfall pick comes from selectAdapter without a readiness check, and a price of 0
        // falls back to config.floorPrice. Bid 1.5 with a waterfall price of 0 and floor 2.0
        // returns 2.0.
        double bestPrice = 0;
        double bestBidPrice = 0;

        if (isBidLoadSuccess() && getBidWinAdapter() != null) {
            bestBidPrice = getBidWinAdapter().getAdPrice();
        } else {
            BaseAdAdapter bidC2SAdAdapter = GetLoadC2SBidAdapter();
            if (bidC2SAdAdapter != null) {
                bestBidPrice = bidC2SAdAdapter.getAdPrice();
            }
        }

        BaseAdAdapter dauAdapter = selectAdapter();
        if (dauAdapter != null) {
            bestPrice = dauAdapter.getAdPrice();
            if (bestPrice == 0) {
                bestPrice = config.floorPrice;
            }
        }

        return Math.max(bestBidPrice, bestPrice);
    }

    /**
     * Also weighs getRealRequestBestPrice from the base class and returns the highest.
     */
    @Override
    public double getBestAndRealRequestPrice() {
        double bestPrice = getBestPrice();
        double realRequestBestPrice = getRealRequestBestPrice();
        return Math.max(bestPrice, realRequestBestPrice);
    }

    /**
     * Unlike getBestPrice, counts only ready ads and has effects: getWfReadyBestPriceAdapter drops
     * and re-requests unready waterfall ads, a loaded but unready bid winner is marked lost, and
     * setVideoStateCallBack runs when nothing is available, leaving 0.
     */
    public double getBestCachePrice() {
        double result = 0;
        if (isBidLoadSuccess()) {
            BaseAdAdapter bidAdapter = getBidWinAdapter();
            BaseAdAdapter dauAdapter = getWfReadyBestPriceAdapter();

            if (isAdsReady(bidAdapter)) {
                if (dauAdapter == null) {
                    result = bidAdapter.getAdPrice();
                } else {
                    result = Math.max(dauAdapter.getAdPrice(), bidAdapter.getAdPrice());
                }
            } else {
                setWinAdapter(null);
                setBidFalse();
                if (dauAdapter == null) {
                    setVideoStateCallBack();
                } else {
                    result = dauAdapter.getAdPrice();
                }
            }
        } else {
            BaseAdAdapter bidC2SAdAdapter = GetLoadC2SBidAdapter();
            BaseAdAdapter dauAdapter = getWfReadyBestPriceAdapter();
            if (bidC2SAdAdapter == null && dauAdapter == null) {
                setVideoStateCallBack();
            } else if (bidC2SAdAdapter == null) {
                result = dauAdapter.getAdPrice();
            } else if (dauAdapter == null) {
                result = bidC2SAdAdapter.getAdPrice();
            } else {
                result = Math.max(dauAdapter.getAdPrice(), bidC2SAdAdapter.getAdPrice());
            }
        }
        return result;
    }

    /**
     * Passed to show; onAdSuccessShow fires before the adapter starts showing, onAdFailedToShow
     * carries the reason when nothing could be shown.
     */
    public interface AdShowCallback {
        void onAdSuccessShow();

        void onAdFailedToShow(String error);
    }

}
