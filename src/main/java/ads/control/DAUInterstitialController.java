/*
 * Drives one interstitial ad group on top of DauGroupController. It builds adapters by reflection,
 * passes their load, show, click and close events to a CacheInterstitialListener, and decides when
 * the group requests again. An exploratory instance also reports load success, load failure and
 * close to an ExploratoryAdListener parent, and notifyGroupRequestEnd picks its retry schedule
 * from the group type, the try count and whether it is the lowest price group. Each show reports a
 * request, shows through the base class and arms TimeShowRunnable once the show starts, and
 * onShowAd cancels it. Interstitial-to-video mode is shared state in the AdManager singleton: it
 * is set before the show, read on show and close, and cleared on close or on show failure.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import callback.AdParams;
import callback.CacheInterstitialListener;
import callback.ExploratoryAdListener;
import com.ads.adapters.AbstractInterstitialAdapter;
import com.ads.adapters.BaseAdAdapter;
import config.InterstitialConfig;
import config.PlatDistribConfig;
import manager.AdManager;
import util.LogUtil;
import com.utils.ExploratoryPriceRequestStatus;

import java.lang.reflect.Constructor;

public class DAUInterstitialController extends DauGroupController implements AdParams {
    public CacheInterstitialListener callbackListener;
    public Context ctx;
    public String TAG = "DAUInterstitialController";
    /**
     * Set only by the four-argument constructor and null otherwise, in which case every parent
     * notification in this class is skipped.
     */
    private volatile ExploratoryAdListener dauExploratoryAdListener;

    /**
     * Builds a controller with no parent listener. It also calls initBid, which the four-argument
     * constructor does not.
     */
    public DAUInterstitialController(InterstitialConfig config, Context ctx, CacheInterstitialListener callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;

        AdType = "inters";
        // The adapter list is looked up under "inters" before AdType is narrowed, so the play
        // variants still use the interstitial adapters.
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        // For example, adzCode "A3" gives "play inters". "A4" gives "tplay inters" only because it
        // contains neither 2 nor 3, and "A24" gives "play inters". The final AdType is written
        // into config before super.init and initBid run.
        if (config.adzCode.contains("2") || config.adzCode.contains("3")) {
            AdType = "play inters";
        } else if (config.adzCode.contains("4")) {
            AdType = "tplay inters";
        }
        config.AdType = AdType;
        super.init(ctx);
        initBid(ctx);
    }

    /**
     * Posts onCloseAd(null) to the handler instead of calling it, so the close path runs after the
     * current call returns. That path covers the parent notification, a possible re-request and
     * clearing the advance-show flag, and its null adapter is what reaches super.onAdClosed.
     */
    private void notifyExploratoryOnCloseAdOnce() {
        log("notifyExploratoryOnCloseAdOnce 提前展示：" + isOutAdvanceShowController());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCloseAd(null);
            }
        });
    }


    private void log(String log) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + log);
    }


    /**
     * Platform back reports are sent only by non-exploratory controllers, and nothing is sent when
     * config is null.
     */
    private void reportIntersBack() {
        log("DAUInterstitialController reportIntersBack");
        if (config == null) return;
        if (!isExploratoryController) {
            super.reportPlatformBack();
        }
    }

    /**
     * Exploratory controllers skip the platform request report, and all others forward it to the
     * base class.
     */
    private void reportIntersRequest() {
        log("DAUInterstitialController reportIntersRequest");
        if (isExploratoryController) return;
        super.reportPlatformRequest();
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
                callbackListener.onReceiveAdFailed(error);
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
        AbstractInterstitialAdapter abstractInterstitialAdapter = null;
        try {
            Constructor constructor = adapter.getConstructor(new Class[]{Context.class, InterstitialConfig.class, PlatDistribConfig.class, AdParams.class});
            abstractInterstitialAdapter = (AbstractInterstitialAdapter) constructor.newInstance(new Object[]{ctx, config, platDistribConfig, DAUInterstitialController.this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abstractInterstitialAdapter;
    }

    @Override
    public void notifyGroupRequestEnd() {
        if (!isExploratoryController) return;
        log("notifyGroupRequestEnd AdState " + AdState + " adzCode：" + config.adzCode + " " + getExploratoryPriceMode()
                + " groupType：" + config.groupType + " isCanStartRetryRequest " + isCanStartRetryRequest() + " isMinimumExploratoryPriceGroup " + isMinimumExploratoryPriceGroup()
                + " getCurrentTryTimes " + getCurrentTryTimes() + " getExploratoryPriceRequestStatus " + getExploratoryPriceRequestStatus());
        if (isLoadBidStatus() || isLoaded()) {
            log("1 notifyGroupRequestEnd load true bestPrice " + getBestPrice());
            resetCurrentTryTimes();
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST_SUCCESS);
            if (dauExploratoryAdListener != null) {
                dauExploratoryAdListener.onAdLoadSuccess(this);
            }
        } else {
            // The count is raised before any branch is chosen, so every check below sees the
            // failure just counted.
            addCurrentTryTimes();
            if (config.groupType == 1) {
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                // Linear back-off: after the first failure it waits 30000 ms, after the second
                // 60000 ms. There is no upper limit.
                final int nextRequestTime = getCurrentTryTimes() * 30 * 1000;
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
                // No retry is posted. The DEFAULT status is what later lets onCloseAd restart
                // requests for this exploratory controller.
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.DEFAULT);
            }
            // Every failing branch tells the parent, including the ones that have just scheduled a
            // retry.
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
    public void onBidPrice(AbstractInterstitialAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onClickAd(AbstractInterstitialAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(AbstractInterstitialAdapter adapter) {
        log("onCloseAd 提前展示：" + isOutAdvanceShowController());

        // The AdManager flag must be read here, before it is reset below; in the other order the
        // priced video request would never be made.
        if (AdManager.getInstance().isIntToVideo()) {//说明此时需要进行中插出视频的进一步请求
            log("onCloseAd, isIntToVideo true, video1 need new request by price");
            AdManager.getInstance().intToVideoNewRequestVideoByPrice();
        } else {
            log(" onCloseAd ");
        }
        // The base-class close and the listener callback run before the shared flags are reset.
        super.onAdClosed(adapter);
        callbackListener.onCloseAd();
        AdManager.getInstance().setIntToVideo(false);
        // The shared video price is zeroed together with the flag, so the next
        // interstitial-to-video show starts from a clean state.
        AdManager.getInstance().setVideoBestPrice(0.0);
        if (dauExploratoryAdListener != null) {
            dauExploratoryAdListener.onAdClose(this);
        }
        // && binds tighter than ||, so a non-exploratory controller always re-requests after a
        // close. An exploratory one re-requests only when its status is DEFAULT and the close did
        // not follow an advance show.
        if (!isExploratoryController || isExploratoryPriceRequestDefault() && !isOutAdvanceShowController()) {//提前展示 非探价组 直接走正常重请求逻辑
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            requestAdapters();
        }
        // Cleared last because the condition above reads it.
        setOutAdvanceShowController(false);
    }

    @Override
    public void onReceiveAdFailed(AbstractInterstitialAdapter adapter, String error) {
        super.onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(AbstractInterstitialAdapter adapter) {
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(AbstractInterstitialAdapter adapter) {
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        // In interstitial-to-video mode the shown ad's price becomes the video cluster price. A
        // null adapter skips this step.
        if (AdManager.getInstance().isIntToVideo() && adapter != null) {
            //更新预价格 isIntToVideo
            log("插屏当视频展示 更新探价视频 ecpm price：" + adapter.getAdPrice());
            AdManager.getInstance().updateVideoClusterPrice(adapter.getAdPrice());
        }
        reportIntersBack();
        callbackListener.onShowAd();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void setVideoStateCallBack() {
        if (callbackListener != null && AdManager.getInstance().isOpenVideoCacheOptimization() &&
                TextUtils.equals(config.adzCode, "INTERSTITAL")) {
            if (isLoaded()) {
                callbackListener.onReceiveAdSuccess();
            } else {
                callbackListener.onReceiveAdFailed("setVideoStateCallBack false");
            }
        } else {
            log(" setVideoStateCallBack 正常插屏");
        }
    }


    @Override
    public void show() {
        if (config == null) return;
        reportIntersRequest();
        if (isLoaded()) {
            log(" show ");
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String error) {
                    log("onAdFailedToShow error " + error);
                    callbackListener.onReceiveAdFailed(error);
                    notifyExploratoryOnCloseAdOnce();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            notifyExploratoryOnCloseAdOnce();
        }
    }

    /**
     * Sets the AdManager flag and videoBestPrice before showing, so onShowAd and onCloseAd can use
     * them.
     */
    public void showInterstitialToVideo(double videoBestPrice) {
        if (config == null) return;
        reportIntersRequest();
        if (isLoaded()) {
            log(" show ");
            //插屏展示视频 begin
            AdManager.getInstance().setIntToVideo(true);
            AdManager.getInstance().setVideoBestPrice(videoBestPrice);
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String error) {
                    log("showInterstitialToVideo onAdFailedToShow error " + error);
                    AdManager.getInstance().setIntToVideo(false);
                    AdManager.getInstance().setVideoBestPrice(0.0);
                    callbackListener.onReceiveAdFailed(error);
                    callbackListener.onCloseAd();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log("showInterstitialToVideo show false to load ");
            // The not-loaded path never sets the shared flag and only calls the listener's close.
            callbackListener.onCloseAd();
        }
    }

    /**
     * Links this controller to a parent listener. AdType stays "inters" whatever adzCode holds,
     * and initBid is not called here.
     */
    public DAUInterstitialController(InterstitialConfig config, Context ctx, CacheInterstitialListener callbackListener, ExploratoryAdListener dauExploratoryAdListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.dauExploratoryAdListener = dauExploratoryAdListener;
        AdType = "inters";
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        config.AdType = AdType;
        super.init(ctx);
    }
}
