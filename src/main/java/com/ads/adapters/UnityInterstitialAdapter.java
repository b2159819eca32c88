/*
 * Loads and shows Unity Ads interstitials through the AbstractInterstitialAdapter notify methods.
 * startRequestAd reads a game id and placement id, initializes the SDK through UnitySdkManager,
 * and calls UnityAds.load when init succeeds. The load listener flips the shared adLoaded flag and
 * reports success once. startShowAd hands the placement to UnityAds.show on the UI thread, and the
 * show listener turns show, click, failure and completion into show, click, error and close
 * notifications. Timeouts, showing and cache clearing reset adLoaded, and isLoaded reports it.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import callback.AdParams;
import common.ConfigStore;
import config.InterstitialConfig;
import config.PlatDistribConfig;
import util.LogUtil;

public class UnityInterstitialAdapter extends AbstractInterstitialAdapter {
    public final static int ADPLAT_ID = 642;
    /**
     * Guards against duplicate success notifications and is what isLoaded returns; it is reset
     * before each load, after each show and on timeout.
     */
    private boolean adLoaded = false;
    private String placementId = null;

    public UnityInterstitialAdapter(Context context, InterstitialConfig config, PlatDistribConfig platDistribConfig, AdParams params) {
        super(context, config, platDistribConfig, params);
    }

    /**
     * 广告准备好就会回调该方法
     */
    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " + s);
            // Success is reported only on the first load callback after a reset, so repeated
            // loaded callbacks cause only one notification.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String error) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(error);
        }
    };

    /**
     * 广告展示完成/展示失败/被点击之后就会回调该方法
     */
    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: " + message);
            notifyShowAdError(0, message);
            // A show failure is also reported as a close, so the interstitial flow ends without a
            // completion callback.
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            // 广告展示的时候回调
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            // 广告被点击之后回调
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            // 广告关闭时回调
            log("onUnityAdsShowComplete  ");
            notifyCloseAd();
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Unity" + " Interstitial " + msg);
    }

    @Override
    public int getShowOutTime() {
        // The show timeout stays at the base value only when the stored "UNITY_IS_SHOW_FLAG" is
        // true; otherwise it is fixed at 60 * 1000 = 60000 ms.
        if (ConfigStore.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)) {
            return super.getShowOutTime();
        }
        log("getShowOutTime unity set 60 s");
        return 60 * 1000;
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String[] split = adPlatConfig.adIdVals.split(",");
        // gameId 和 placementId 都需要
        if (split.length < 2) return false;
        String gameId = split[0];
        placementId = split[1];
        // Loading starts only after initialization succeeds. This method returns true at once, and
        // an init failure fails the request.
        UnitySdkManager.getInstance().initSDK(ctx, gameId, new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求 placementId:" + placementId);
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });
        return true;
    }


    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:" + placementId);
                    UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
                }
            });
            // The flag is cleared right after the show is posted, before it runs, so isLoaded
            // already returns false while the ad is being shown.
            adLoaded = false;
        }
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // When the Activity is gone or finishing, the flag is left as it is.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }


}
