/*
 * Controls a cluster video slot on the interstitial controller base: it creates adapters by
 * reflection and forwards their video events to a VideoAdCallback. Load state always goes straight
 * to that callback. A failed show, or a show call with nothing loaded, is answered synchronously
 * with onVideoAdClosed followed by a state report. A successful show arms a timeout runnable,
 * which is removed when playback starts.
 */
package ads.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ads.adapters.AdapterBase;
import com.ads.adapters.BaseAdAdapter;

import config.PlatDistribConfig;
import config.AdConfig3;
import callback.VideoAdCallback;
import callback.VideoAdListener;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;

/**
 * @description： 集群视屏 广告分发控制器
 */
public class ClusterVideoController extends BaseInterstitialController implements VideoAdListener {
    public String TAG = "DAUClusterVideoController";
    public Context ctx;
    public VideoAdCallback callbackListener;

    /**
     * Adapter classes are looked up under "video" before the type may switch. The "VIDEO3" slot
     * therefore uses the video adapters, while its controller and config carry AdType
     * "custom_video".
     */
    public ClusterVideoController(AdConfig3 adConfig, Context ctx, VideoAdCallback callbackListener) {
        config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "video";
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        if (TextUtils.equals(adConfig.adzCode, "VIDEO3")) {
            AdType = "custom_video";
        }
        adConfig.AdType = AdType;
        super.init(ctx);
    }

    private void log(String s) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + s);
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    /**
     * Requires a public (Context, AdConfig3, PlatDistribConfig, VideoAdListener) constructor; any
     * failure is printed and null is returned.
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
        callbackListener.onVideoAdClick();
    }

    /**
     * The user callback fires before the parent's close handling.
     */
    @Override
    public void onVideoAdClosed(AdapterBase adapter) {
        callbackListener.onVideoAdClosed();
        super.onAdClosed(adapter);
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

    /**
     * Cancels the pending show timeout before passing the start to the parent.
     */
    @Override
    public void onVideoStarted(AdapterBase adapter) {
        callbackListener.onVideoStarted();
        if (mHandler != null) mHandler.removeCallbacks(TimeShowRunnable);
        super.onAdStarted(adapter);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void reportVideoBack() {
        if (config == null) return;
        super.reportPlatformBack();
    }

    /**
     * Set at construction, so a click in the controller's first second is filtered too. Later
     * clicks need at least 1000 ms since the last reported one; a click 999 ms after a report is
     * dropped.
     */
    private long lastReportPlatformClickTime = System.currentTimeMillis();

    /**
     * Every click is filtered while config is null.
     */
    @Override
    public void reportVideoClick() {
        long curTime = System.currentTimeMillis();
        // 1s内再次触发 点击 过滤
        if (config != null && curTime - lastReportPlatformClickTime >= 1000) {
            log("DAUClusterVideoController reportVideoClick 点击上报");
            lastReportPlatformClickTime = System.currentTimeMillis();
            super.reportPlatformClick();
        } else {
            log("DAUClusterVideoController reportVideoClick 过滤点击");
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
     * Sends an empty error string when nothing is loaded.
     */
    @Override
    public void setVideoStateCallBack() {
        if (isLoaded()) {
            callbackListener.onVideoAdLoaded();
        } else {
            callbackListener.onVideoAdFailedToLoad("");
        }
    }


    /**
     * onVideoAdClosed is called directly, inside show() or its failure callback, when nothing is
     * loaded or the show fails. The state callback follows immediately.
     */
    @Override
    public void show() {
        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String error) {
                    log("onAdFailedToShow error " + error);
                    callbackListener.onVideoAdClosed();
                    setVideoStateCallBack();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            callbackListener.onVideoAdClosed();
            setVideoStateCallBack();
        }
    }

}
