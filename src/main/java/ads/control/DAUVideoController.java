/*
 * Drives one video ad group on top of DauGroupController. Adapters built by reflection report
 * loads, bids, playback, rewards and closes, and the controller passes these to a VideoAdCallback.
 * When an ExploratoryAdListener parent is attached, load state goes to the parent through
 * onVideoStateCallBack instead of the callback, and notifyGroupRequestEnd reports success or
 * failure to it and schedules retries. A show arms TimeShowRunnable, which is cancelled when the
 * video starts, and a show that fails or has nothing loaded runs the close path on the handler.
 * Platform request, back and click reports are passed to the base class, with clicks throttled to
 * one per second.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;

import callback.ExploratoryAdListener;
import callback.VideoAdCallback;
import callback.VideoAdListener;
import com.ads.adapters.AdapterBase;
import com.ads.adapters.BaseAdAdapter;
import config.AdConfig3;
import config.PlatDistribConfig;
import manager.AdManager;
import util.LogUtil;
import com.utils.ExploratoryPriceRequestStatus;

import java.lang.reflect.Constructor;

public class DAUVideoController extends DauGroupController implements VideoAdListener {
    public VideoAdCallback callbackListener;
    public Context ctx;
    public String TAG = "DAUVideoController";
    /**
     * Null in the three-argument constructor. Whether it is set decides where
     * setVideoStateCallBack sends the load state.
     */
    private ExploratoryAdListener dauExploratoryAdListener;

    /**
     * Builds a controller with no parent. AdType is written into config before the adapter lookup,
     * init and initBid.
     */
    public DAUVideoController(AdConfig3 config, Context ctx, VideoAdCallback callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "video";
        config.AdType = AdType;
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
        initBid(ctx);
    }


    private void log(String s) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + s);
    }


    /**
     * Posts onVideoAdClosed(null), so the close runs later on the handler. Since show calls this
     * before setVideoStateCallBack, the state callback is delivered first and the close
     * afterwards.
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

    @Override
    public void exploratoryAdvanceShow() {
        log("try advance show ");
        tryExploratoryAdvanceShow(new AdShowCallback() {
            @Override
            public void onAdFailedToShow(String error) {
                log("提前展示失败 error " + error);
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

    @Override
    public BaseAdAdapter newDAUAdsdapter(Class adapter, PlatDistribConfig platDistribConfig) {
        AdapterBase abstractVideoAdsAdapter = null;
        try {
            Constructor constructor = adapter.getConstructor(new Class[]{Context.class, AdConfig3.class, PlatDistribConfig.class, VideoAdListener.class});
            abstractVideoAdsAdapter = (AdapterBase) constructor.newInstance(new Object[]{ctx, config, platDistribConfig, DAUVideoController.this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abstractVideoAdsAdapter;
    }
    @Override
    public void notifyGroupRequestEnd() {
        if (!isExploratoryController) return;
        log("notifyGroupRequestEnd AdState " + AdState + " adzCode：" + config.adzCode + " " + getExploratoryPriceMode()
                + " groupType " + config.groupType + " isCanStartRetryRequest " + isCanStartRetryRequest() + " isMinimumExploratoryPriceGroup " + isMinimumExploratoryPriceGroup()
                + " getCurrentTryTimes " + getCurrentTryTimes() + " getExploratoryPriceRequestStatus " + getExploratoryPriceRequestStatus());
        if (isLoadBidStatus() || isLoaded()) {
            log("1 notifyGroupRequestEnd load true bestPrice " + getBestPrice());
            resetCurrentTryTimes();
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST_SUCCESS);
            if (dauExploratoryAdListener != null) {
                dauExploratoryAdListener.onAdLoadSuccess(this);
            }
        } else {
            addCurrentTryTimes();
            if (config.groupType == 1) {
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                // The delay grows with the raised try count: 30000 ms after the first failure and
                // 90000 ms after the third, with no cap.
                int nextRequestTime = getCurrentTryTimes() * 30 * 1000;
                log("2 notifyGroupRequestEnd load false nextRequestTime " + nextRequestTime);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAdapters();
                    }
                }, nextRequestTime);
            } else if (isCanStartRetryRequest() && getCurrentTryTimes() <= MAX_RETRY_TIMES) {//普通重请求
                log("4 notifyGroupRequestEnd load false");
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 条件允许 优先来重新请求组
                        requestAdapters();
                    }
                });
            } else if (isMinimumExploratoryPriceGroup()) {//最底层单独逻辑
                log("5 最底层探价组 重请求失败需间隔30s继续请求 ");
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 条件允许 优先来重新请求组
                        requestAdapters();
                    }
                }, 30 * 1000);
            } else {
                log("6 notifyGroupRequestEnd load false 请求结束 getCurrentTryTimes " + getCurrentTryTimes());
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.DEFAULT);
            }
            // The parent hears of the failure in every failing branch, even when a retry is
            // already scheduled.
            if (dauExploratoryAdListener != null) {//此时需要通知 父组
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
        if (adapter != null && adapter.isRequestAndLoad()) {
            setVideoStateCallBack();
        }
    }

    @Override
    public void onVideoAdClicked(AdapterBase adapter) {
        log(" onVideoAdClicked ");
        callbackListener.onVideoAdClick();
    }

    @Override
    public void onVideoAdClosed(AdapterBase adapter) {
        log("onVideoAdClosed 提前展示：" + isOutAdvanceShowController());
        super.onAdClosed(adapter);
        callbackListener.onVideoAdClosed();
        if (dauExploratoryAdListener != null) {
            dauExploratoryAdListener.onAdClose(this);
        }
        // Only an exploratory controller with DEFAULT status, closing other than after an advance
        // show, re-requests here. A non-exploratory one gets no re-request from this method,
        // because show posts RequestAdRunnable for it instead.
        if (isExploratoryController && isExploratoryPriceRequestDefault() && !isOutAdvanceShowController()) {
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            requestAdapters();
        }
        // Cleared after the condition above has read it.
        setOutAdvanceShowController(false);

    }

    @Override
    public void onVideoAdFailedToLoad(AdapterBase adapter, String error) {
        super.onAdFailedToLoad(adapter, error);
    }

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

    @Override
    public void onVideoStarted(AdapterBase adapter) {
        log("onVideoStarted");
        callbackListener.onVideoStarted();
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Starts at construction time, so a click within the first second after construction is also
     * filtered.
     */
    private long lastReportPlatformClickTime = System.currentTimeMillis();
    @Override
    public void reportVideoBack() {
        if (config == null) return;
        super.reportPlatformBack();
    }

    @Override
    public void reportVideoClick() {
        // A click less than 1000 ms after the last reported one is dropped without moving the
        // reference. For example, with the last report at T, a click at T+400 is dropped and a
        // click at T+1200 is sent and becomes the new reference.
        if (config == null || System.currentTimeMillis() - lastReportPlatformClickTime < 1000) {
            log("DAUVideoController reportVideoClick 过滤点击");
            return;
        }
        log("DAUVideoController reportVideoClick 点击上报");
        lastReportPlatformClickTime = System.currentTimeMillis();
        super.reportPlatformClick();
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

    @Override
    public void setVideoStateCallBack() {
        // With a parent attached, the parent is told to read the state itself and the callback
        // gets nothing. Otherwise the callback gets loaded, or failed with an empty message.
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

    @Override
    public void show() {
        if (isLoaded()) {
            log(" show ");
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String error) {
                    log("onAdFailedToShow error " + error);
                    notifyExploratoryVideoAdClosed();
                    setVideoStateCallBack();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                    if (!isExploratoryController) {//探价组 不进行重请求
                        //检测是否需要请求并发起请求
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

    /**
     * Links this controller to a parent. Unlike the three-argument constructor it leaves
     * config.AdType unset, but it still calls initBid.
     */
    public DAUVideoController(AdConfig3 config, Context ctx, VideoAdCallback callbackListener, ExploratoryAdListener dauExploratoryAdListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.dauExploratoryAdListener = dauExploratoryAdListener;
        AdType = "video";
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
        initBid(ctx);
    }

}
