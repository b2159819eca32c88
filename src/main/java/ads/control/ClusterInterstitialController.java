/*
 * Runs interstitial ads for a cluster on top of BaseInterstitialController. Adapters are built by
 * reflection, and their events are relayed to a CacheInterstitialListener. It adds an
 * interstitial-as-video mode kept in the AdManager singleton. showInterstitialToVideo sets the
 * intToVideo flag and the video best price, onShowAd reads them to push the shown ad's price, and
 * onCloseAd uses them to start a new video request and then clears them. A show that fails or
 * cannot start is reported to the listener as a close, and a failed show also reports a failure
 * first.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ads.adapters.BaseAdAdapter;
import com.ads.adapters.AbstractInterstitialAdapter;

import config.InterstitialConfig;
import config.PlatDistribConfig;
import callback.AdParams;
import callback.CacheInterstitialListener;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;

public class ClusterInterstitialController extends BaseInterstitialController implements AdParams {

    public String TAG = "DAUClusterInterstitialController";
    public Context ctx;
    public CacheInterstitialListener callbackListener;


    public ClusterInterstitialController(InterstitialConfig adConfig, Context ctx, CacheInterstitialListener callbackListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;

        this.AdType = "inters";
        // The adapter classes are fetched with the "inters" key before AdType may change, so
        // "INTERSTITAL5" uses the same adapters under the "game_inters" tag.
        this.adapters = AdManager.getInstance().getAdapterClass().get(AdType);

        if (TextUtils.equals(config.adzCode, "INTERSTITAL5")) {
            this.AdType = "game_inters";
        }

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

    public void showInterstitialToVideo(double videoBestPrice) {
        if (config == null) {
            return;
        }
        reportIntersRequest();

        if (isLoaded()) {
            // The global flags are set before the show starts, so onShowAd and onCloseAd see the
            // interstitial-as-video mode.
            AdManager.getInstance().setIntToVideo(true);
            AdManager.getInstance().setVideoBestPrice(videoBestPrice);
            log(" showInterstitialToVideo isLoad true");
            super.show(new BaseShowCallback() {
                @Override
                public void onAdFailedToShow(String errorMsg) {
                    log("showInterstitialToVideo onAdFailedToShow");
                    // A failed show resets the flags to false and 0, then sends a failure and a
                    // close.
                    AdManager.getInstance().setIntToVideo(false);
                    AdManager.getInstance().setVideoBestPrice(0);
                    callbackListener.onReceiveAdFailed(errorMsg);
                    callbackListener.onCloseAd();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" showInterstitialToVideo false to load ");
            // When nothing is loaded, only a close is sent, and the flags were never set.
            callbackListener.onCloseAd();
        }
    }

    @Override
    public void setVideoStateCallBack() {
        // Applies only when a listener exists, the optimisation switch is on and the adz code is
        // exactly "INTERSTITAL", so "INTERSTITAL5" falls through. It reports the current load
        // state as a success or a failure.
        if (callbackListener != null
                && AdManager.getInstance().isOpenVideoCacheOptimization()
                && TextUtils.equals(config.adzCode, "INTERSTITAL")) {
            if (isLoaded()) {
                callbackListener.onReceiveAdSuccess();
            } else {
                callbackListener.onReceiveAdFailed("setVideoStateCallBack false");
            }
        } else {
            log("setVideoStateCallBack 正常插屏");
        }
    }

    @Override
    public void show() {
        // A null config returns with no callback. Each other non-display path below ends with
        // onCloseAd.
        if (config == null) {
            return;
        }
        reportIntersRequest();

        if (isLoaded()) {
            log(" show ");
            super.show(new BaseShowCallback() {
                @Override
                public void onAdFailedToShow(String errorMsg) {
                    callbackListener.onReceiveAdFailed(errorMsg);
                    callbackListener.onCloseAd();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            callbackListener.onCloseAd();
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
        log("onClickAd");
        callbackListener.onClickAd();
    }


    @Override
    public void onCloseAd(AbstractInterstitialAdapter adapter) {

            // In interstitial-as-video mode, the new video request by price starts before the
            // listener is told of the close.
            if (AdManager.getInstance().isIntToVideo()) {
                log("onCloseAd, isIntToVideo true, video1 need new request by price");
                AdManager.getInstance().intToVideoNewRequestVideoByPrice();
            } else {
                log(" onCloseAd ");
            }
        callbackListener.onCloseAd();
        // The flags are cleared after the listener call and before the base close. This controller
        // does not call requestAdapters itself.
        AdManager.getInstance().setIntToVideo(false);
        AdManager.getInstance().setVideoBestPrice(0);
        super.onAdClosed(adapter);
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
        log("onShowAd");
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);

        // The shown ad's price goes to AdManager only in interstitial-as-video mode and only with
        // a non-null adapter.
        if (AdManager.getInstance().isIntToVideo() && adapter != null) {
            log("插屏当视频展示 更新探价视频 ecpm price：" + adapter.getAdPrice());
            AdManager.getInstance().updateVideoClusterPrice(adapter.getAdPrice());
        }
        reportIntersBack();
        callbackListener.onShowAd();


        // The base is told the ad started last, after the timeout is cancelled, the show is
        // reported and the listener is notified.
        super.onAdStarted(adapter);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    private void reportIntersBack() {
        log("DAUInterstitialController reportIntersBack");
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }

    private void reportIntersRequest() {
        log("DAUInterstitialController reportIntersRequest");
        super.reportPlatformRequest();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + this.AdType + "-" + msg);
    }


}
