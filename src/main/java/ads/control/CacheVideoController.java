/*
 * Controls a cached video ad group: it builds adapters by reflection and turns their callbacks
 * into VideoAdCallback events. When created with an ExploratoryAdListener it takes an exploratory
 * price-probing role. Load state then goes to that listener instead of the callback, group request
 * results drive a retry schedule with request-status updates, and closing a video can restart
 * requests. Each show attempt posts a timeout runnable that onVideoStarted cancels, and every
 * failure to show becomes a posted close, so callers always receive onVideoAdClosed. Click reports
 * are throttled to one per second.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;

import com.ads.adapters.AdapterBase;
import com.ads.adapters.BaseAdAdapter;
import com.utils.ExploratoryPriceRequestStatus;

import config.PlatDistribConfig;
import config.AdConfig3;
import callback.ExploratoryAdListener;
import callback.VideoAdCallback;
import callback.VideoAdListener;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;

/**
 * @description： 视频广告分发控制器
 */
public class CacheVideoController extends CacheGroupController implements VideoAdListener {
    public String TAG = "DAUCacheVideoController";
    public Context ctx;
    public VideoAdCallback callbackListener;
    /**
     * Stays null with the three-argument constructor, which makes setVideoStateCallBack report
     * straight to callbackListener and skips every exploratory notification.
     */
    private ExploratoryAdListener dauExploratoryAdListener;

    /**
     * Both constructors set config, set AdType "video" on the controller and the config, and load
     * the "video" adapter classes before super.init(ctx).
     */
    public CacheVideoController(AdConfig3 adConfig, Context ctx,
                                VideoAdCallback callbackListener, ExploratoryAdListener dauExploratoryAdListener) {
        config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.dauExploratoryAdListener = dauExploratoryAdListener;
        AdType = "video";
        adConfig.AdType = AdType;
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
    }

    public CacheVideoController(AdConfig3 adConfig, Context ctx, VideoAdCallback callbackListener) {
        config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "video";
        adConfig.AdType = AdType;
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
    }

    private void log(String s) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + s);
    }

    /**
     * Posts a close with a null adapter through mHandler, so the whole onVideoAdClosed path runs
     * on a later handler turn instead of inside the failing show call.
     */
    private void notifyExploratoryVideoAdClosed() {
        log("notifyExploratoryOnCloseAdOnce 提前展示：" + isOutAdvanceShowController());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onVideoAdClosed(null);
            }
        });
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Shows ahead of time through the parent. On failure the load state is reported again and the
     * advance-show flag is cleared. On success TimeShowRunnable is posted after getShowOutTime(),
     * and onVideoStarted removes it if playback begins first.
     */
    @Override
    public void exploratoryAdvanceShow() {
        log("try advance show ");
        super.show(new CacheVideoController.ShowCallback() {
            @Override
            public void onAdFailedToShow(String error) {
                log("提前展示失败 error " + error);
                // 从未准备到展示时 失败后 需要修改准备状态
                setVideoStateCallBack();
                setOutAdvanceShowController(false);
            }

            @Override
            public void onAdSuccessShow() {
                log("提前展示动作成功发起 onAdSuccessShow ");
                mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
            }
        });
    }

    /**
     * Needs a public (Context, AdConfig3, PlatDistribConfig, VideoAdListener) constructor; any
     * reflection or cast failure is printed and returns null.
     */
    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> adapterClz, PlatDistribConfig platDistribConfig) {
        BaseAdAdapter instance = null;
        try {
            Constructor c = adapterClz.getConstructor(new Class[]{Context.class, AdConfig3.class,
                    PlatDistribConfig.class, VideoAdListener.class});
            instance = (AdapterBase) c.newInstance(new Object[]{ctx, config, platDistribConfig, this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * 探价组结束时触发
     */
    @Override
    public void notifyGroupRequestEnd() {
        // Does nothing for non-exploratory controllers. A load or a real request adapter counts as
        // success: the try count is reset, status becomes REQUEST_SUCCESS and the listener gets
        // onAdLoadSuccess. Otherwise the try count is incremented, one retry rule below is chosen,
        // and the listener then gets onAdLoadFail.
        if (!isExploratoryController) {
            return;
        }
        log("notifyGroupRequestEnd AdState " + AdState + " adzCode：" + config.adzCode + " " + getExploratoryPriceMode() + " groupType " + config.groupType  + " isCanStartRetryRequest " + isCanStartRetryRequest() +
                " isMinimumExploratoryPriceGroup " + isMinimumExploratoryPriceGroup() + " getCurrentTryTimes " + getCurrentTryTimes() + " getExploratoryPriceRequestStatus " + getExploratoryPriceRequestStatus());
        if (isLoaded() || isContainRealRequestAdapter()) {
            log("1 notifyGroupRequestEnd load true bestPrice " + getBestPrice());
            // 请求成功 重试次数清理
            resetCurrentTryTimes();
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST_SUCCESS);

            if (dauExploratoryAdListener != null) {
                dauExploratoryAdListener.onAdLoadSuccess(this);
            }
        } else {
            // 请求失败 重试次数+1
            addCurrentTryTimes();
            // groupType 1 retries after a delay that grows with the try count. After the third
            // failed round getCurrentTryTimes() is 3, so requestAdapters runs 3 × 30000 = 90000 ms
            // later. This branch is checked first, so such groups never use the other retry rules.
            if (config.groupType == 1) {
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                int nextRequestTime = getCurrentTryTimes() * 30000;
                log("2 notifyGroupRequestEnd load false nextRequestTime " + nextRequestTime);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAdapters();
                    }
                }, nextRequestTime);
            }
            // 普通层 能重试的组
            else if (isCanStartRetryRequest() && getCurrentTryTimes() <= MAX_RETRY_TIMES) {
                // Other groups retry on the next handler turn while retries are allowed and the
                // count is at most MAX_RETRY_TIMES. A round that pushes the count past it falls
                // through to the next branches.
                log("4 notifyGroupRequestEnd load false");
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestAdapters();
                    }
                });
            }
            // 是层级配置的最小的广告组 重试重发 间隔30s
            else if (isMinimumExploratoryPriceGroup()) {
                // The lowest configured group keeps retrying every 30000 ms, and this branch
                // checks no try limit. Every retry branch sets status to REQUEST before
                // scheduling.
                log("5 最底层探价组 重请求失败需间隔30s继续请求 ");
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAdapters();
                    }
                }, 30000);
            }
            else {
                // Any other group stops here. Status returns to DEFAULT, which lets
                // onVideoAdClosed start a new request after the next close.
                log("6 notifyGroupRequestEnd load false 请求结束 getCurrentTryTimes " + getCurrentTryTimes());
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.DEFAULT);
            }

            if (dauExploratoryAdListener != null) {
                dauExploratoryAdListener.onAdLoadFail("load error", this);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBidPrice(AdapterBase adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onVideoAdClicked(AdapterBase adapter) {
        log(" onVideoAdClicked ");
        callbackListener.onVideoAdClick();
    }

    /**
     * Runs the parent's close handling, then the user callback, then the exploratory listener. An
     * exploratory controller with DEFAULT status restarts requests here unless the video was shown
     * in advance. The advance-show flag is cleared only after that check, so closing an
     * advance-shown video never triggers this reload.
     */
    @Override
    public void onVideoAdClosed(AdapterBase adapter) {
        super.onAdClosed(adapter);
        callbackListener.onVideoAdClosed();

        if (dauExploratoryAdListener != null) {
            dauExploratoryAdListener.onAdClose(this);
        }
        if (isExploratoryController && isExploratoryPriceRequestDefault()) {
            // 重发请求 （正常请求逻辑）
            if (!isOutAdvanceShowController()) {
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                requestAdapters();
            }
        }

        setOutAdvanceShowController(false);
    }

    @Override
    public void onVideoAdFailedToLoad(AdapterBase adapter, String error) {
        super.onAdFailedToLoad(adapter, error);
    }

    /**
     * Reports the load state only after super.onAdLoaded has returned.
     */
    @Override
    public void onVideoAdLoaded(AdapterBase adapter) {
        super.onAdLoaded(adapter);
        setVideoStateCallBack();
    }

    @Override
    public void onVideoCompleted(AdapterBase adapter) {
        callbackListener.onVideoCompleted();
    }

    @Override
    public void onVideoRewarded(AdapterBase adapter, String reward) {
        callbackListener.onVideoRewarded(reward);
    }

    /**
     * Removing TimeShowRunnable here means the show timeout fires only if playback does not start
     * within getShowOutTime().
     */
    @Override
    public void onVideoStarted(AdapterBase adapter) {
        log("onVideoStarted");
        callbackListener.onVideoStarted();
        if (mHandler != null) mHandler.removeCallbacks(TimeShowRunnable);
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Skipped entirely when config is null.
     */
    @Override
    public void reportVideoBack() {
        if (config == null) return;
        super.reportPlatformBack();
    }

    /**
     * Set when the controller is constructed, so a click within its first second is filtered as
     * well.
     */
    private long lastReportPlatformClickTime = System.currentTimeMillis();

    /**
     * Example: after a report at t = 0 ms, a click at 400 ms is filtered, and a click at 1000 ms
     * is reported and becomes the new reference time. Every click is filtered while config is
     * null.
     */
    @Override
    public void reportVideoClick() {
        long curTime = System.currentTimeMillis();
        // 1s内再次触发 点击 过滤
        if (config != null && curTime - lastReportPlatformClickTime >= 1000) {
            log("DAUCacheVideoController reportVideoClick 点击上报");
            lastReportPlatformClickTime = System.currentTimeMillis();
            super.reportPlatformClick();
        } else {
            log("DAUCacheVideoController reportVideoClick 过滤点击");
        }
    }

    @Override
    public void reportVideoRequest() {
        if (config == null) return;
        super.reportPlatformRequest();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * With an exploratory listener, only onVideoStateCallBack is sent and the loaded state is not
     * checked here. Otherwise callbackListener gets a load, or a failure with an empty error.
     */
    @Override
    public void setVideoStateCallBack() {
        if (dauExploratoryAdListener != null) {
            dauExploratoryAdListener.onVideoStateCallBack();
        } else {
            if (isLoaded()) {
                callbackListener.onVideoAdLoaded();
            } else {
                callbackListener.onVideoAdFailedToLoad("");
            }
        }
    }

    /**
     * When nothing is loaded, callers still get a posted close plus a state report. A successful
     * show arms TimeShowRunnable, and only non-exploratory controllers schedule RequestAdRunnable
     * after SHOW_REQUEST_TIME to refill. Exploratory ones refill through onVideoAdClosed or the
     * retry schedule.
     */
    @Override
    public void show() {
        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String error) {
                    notifyExploratoryVideoAdClosed();
                    log("onAdFailedToShow error " + error);
                    setVideoStateCallBack();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                    // 只有普通层 展示后延时发起请求
                    if (!isExploratoryController) {
                        mHandler.postDelayed(RequestAdRunnable, SHOW_REQUEST_TIME);
                    }
                }
            });
        } else {
            log(" show false to load ");
            notifyExploratoryVideoAdClosed();
            setVideoStateCallBack();
        }
    }

}
