/*
 * Runs interstitial ads for a cache group. It builds each interstitial adapter by reflection and
 * relays adapter events both to the CacheGroupController base and to a CacheInterstitialListener.
 * When the controller works as an exploratory (price-probing) controller, it also schedules
 * retries each time a group request ends. show and exploratoryAdvanceShow start a display through
 * the base show. On success they arm TimeShowRunnable, and onShowAd cancels it. A show that fails
 * or cannot start is turned into a posted onCloseAd(null), so the close handling is shared with
 * real closes. That handling notifies listeners and decides, from the exploratory status, the try
 * counter and the advance-show flag, whether to reload.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;

import com.ads.adapters.BaseAdAdapter;
import com.ads.adapters.AbstractInterstitialAdapter;

import config.InterstitialConfig;
import config.PlatDistribConfig;
import callback.AdParams;
import callback.CacheInterstitialListener;
import callback.ExploratoryAdListener;
import manager.AdManager;
import util.LogUtil;

import com.utils.ExploratoryPriceRequestStatus;

import java.lang.reflect.Constructor;

public class CacheInterstitialController extends CacheGroupController implements AdParams {

    /**
     * Optional exploratory listener, set only by the four-argument constructor; every use below
     * checks it for null first.
     */
    private volatile ExploratoryAdListener dauExploratoryAdListener;
    public String TAG = "DAUCacheInterstitialController";
    public Context ctx;
    public CacheInterstitialListener callbackListener;


    /**
     * The adapter class list is looked up under the "inters" key, and AdType is copied into
     * config, before super.init(ctx) runs.
     */
    public CacheInterstitialController(InterstitialConfig adConfig, Context ctx, CacheInterstitialListener callbackListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;

        this.AdType = "inters";
        this.adapters = AdManager.getInstance().getAdapterClass().get(AdType);

        this.config.AdType = this.AdType;

        super.init(ctx);
    }

    public CacheInterstitialController(InterstitialConfig adConfig, Context ctx, CacheInterstitialListener callbackListener, ExploratoryAdListener dauExploratoryAdListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.dauExploratoryAdListener = dauExploratoryAdListener;

        this.AdType = "inters";
        this.adapters = AdManager.getInstance().getAdapterClass().get(AdType);

        this.config.AdType = this.AdType;

        super.init(ctx);
    }

    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> clazz, PlatDistribConfig pdConfig) {
        try {
            Constructor c = clazz.getConstructor(Context.class, InterstitialConfig.class,
                    PlatDistribConfig.class, AdParams.class);
            return (AbstractInterstitialAdapter) c.newInstance(ctx, config, pdConfig, this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void show() {
        // A null config returns with no callback to the listener at all.
        if (config == null) {
            return;
        }
        // The request is reported before the load check, so it is counted even when nothing is
        // shown.
        reportIntersRequest();

        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String errorMsg) {
                    log("onAdFailedToShow error " + errorMsg);
                    callbackListener.onReceiveAdFailed(errorMsg);
                    // A failed show is treated as a close, so the exploratory listener and the
                    // reload decision in onCloseAd still run.
                    notifyExploratoryOnCloseAdOnce();
                }

                @Override
                public void onAdSuccessShow() {
                    // The timeout is armed only on success; onShowAd removes it, so it fires only
                    // if the adapter never reports a display within getShowOutTime().
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            notifyExploratoryOnCloseAdOnce();
        }
    }


    @Override
    public void exploratoryAdvanceShow() {
        log("try advance show ");
        // Unlike show, this skips the config check, the request report and the isLoaded check. On
        // failure it clears the advance-show flag instead of simulating a close.
        super.show(new ShowCallback() {
            @Override
            public void onAdFailedToShow(String errorMsg) {
                log("提前展示失败 error " + errorMsg);
                callbackListener.onReceiveAdFailed(errorMsg);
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
        // The base close runs first, then the app listener, then the exploratory listener.
        super.onAdClosed(adapter);
        callbackListener.onCloseAd();
        //通知关闭
        if (dauExploratoryAdListener != null) {
            dauExploratoryAdListener.onAdClose(this);
        }

        // Non-exploratory controllers reload on every close. Exploratory ones reload only when the
        // status is DEFAULT and the ad was not advance-shown. For example, an exploratory
        // controller in REQUEST_SUCCESS does not reload here.
        if (!isExploratoryController || (isExploratoryPriceRequestDefault() && !isOutAdvanceShowController())) {
            //探价控制器默认才重新加载
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            requestAdapters();
        }
        // The flag is cleared after the check above reads it, so an advance show affects only this
        // one close.
        setOutAdvanceShowController(false);
    }

    @Override
    public void onReceiveAdFailed(AbstractInterstitialAdapter adapter, String errorMsg) {
        super.onAdFailedToLoad(adapter, errorMsg);
    }


    @Override
    public void onReceiveAdSuccess(AbstractInterstitialAdapter adapter) {
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(AbstractInterstitialAdapter adapter) {
        // Cancels the show timeout armed in show or exploratoryAdvanceShow, now that the adapter
        // has reported a display.
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);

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
    public void close() {
        super.close();
    }


    private void reportIntersBack() {
        log("DAUCacheInterstitialController reportIntersBack");
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }

    private void reportIntersRequest() {
        log("DAUCacheInterstitialController reportIntersRequest");
        // Called only from show, after that method has already returned on a null config.
        super.reportPlatformRequest();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + this.AdType + "-" + msg);
    }

    private void notifyExploratoryOnCloseAdOnce() {
        log("notifyExploratoryOnCloseAdOnce 提前展示：" + isOutAdvanceShowController());
        //按关闭处理，不带适配器
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCloseAd(null);
            }
        });
    }


    @Override
    public void notifyGroupRequestEnd() {
        // Only exploratory controllers react to the end of a group request.
        if (!isExploratoryController) {
            return;
        }
        log("notifyGroupRequestEnd AdState " + AdState + " adzCode：" + config.adzCode
                + " " + getExploratoryPriceMode() + " groupType：" + config.groupType + " isCanStartRetryRequest " +
                isCanStartRetryRequest() + " isMinimumExploratoryPriceGroup " + isMinimumExploratoryPriceGroup() +
                " getCurrentTryTimes " +
                getCurrentTryTimes() + " getExploratoryPriceRequestStatus " + getExploratoryPriceRequestStatus());

        // The failure branch needs both that nothing is loaded and that no adapter is still in a
        // real request; otherwise the else branch below runs.
        if (!isLoaded() && !isContainRealRequestAdapter()) {

            // The counter is raised before any branch reads it, so the first failed round sees 1.
            addCurrentTryTimes();
            //组监听时探价请求结束
            //已经加载失败，触发下一时机的重试请求

            if (config.groupType == 1) {
                //重试间隔随尝试次数递增，每次30秒
                setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                // Example: after the third failed round getCurrentTryTimes() is 3, giving 3 * 30 *
                // 1000 = 90000 ms.
                int nextRequestTime = getCurrentTryTimes() * 30 * 1000;
                log("2 notifyGroupRequestEnd load false nextRequestTime " + nextRequestTime);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAdapters();
                    }
                }, nextRequestTime);
            } else {
                // The check uses the already-raised count, so immediate retries stop once the
                // count passes MAX_RETRY_TIMES.
                if (isCanStartRetryRequest() && getCurrentTryTimes() <= MAX_RETRY_TIMES) {
                    log("4 notifyGroupRequestEnd load false");
                    setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestAdapters();
                        }
                    });
                } else {
                    if (isMinimumExploratoryPriceGroup()) {
                        log("5 最底层探价组 重请求失败需间隔30s继续请求 ");
                        // Each retry branch sets REQUEST before scheduling a request.
                        setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestAdapters();
                            }
                        }, 30 * 1000);
                    } else {
                        log("6 notifyGroupRequestEnd load false 请求结束 getCurrentTryTimes " + getCurrentTryTimes());
                        // No retry is scheduled. DEFAULT is the status that lets onCloseAd trigger
                        // a reload later.
                        setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.DEFAULT);
                    }
                }
            }
            // The listener hears of the failure in every failure branch, including when retries
            // stop.
            if (dauExploratoryAdListener != null) {
                dauExploratoryAdListener.onAdLoadFail("load error", this);
            }
        } else {
            log("1 notifyGroupRequestEnd load true bestPrice " + getBestPrice());
            // Resetting means the next failed round starts again at 1, which gives a 30000 ms
            // delay for groupType 1.
            resetCurrentTryTimes();
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST_SUCCESS);
            if (dauExploratoryAdListener != null)
                dauExploratoryAdListener.onAdLoadSuccess(this);
        }
    }


}
