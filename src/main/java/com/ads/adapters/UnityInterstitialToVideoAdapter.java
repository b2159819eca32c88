/*
 * Serves a Unity Ads placement through the video adapter interface. startRequestAd takes a game id
 * and a placement id from the config, starts Unity and loads the placement. The load listener sets
 * adLoaded and notifies success once per load. startShowAd shows the placement on the UI thread
 * and clears adLoaded. The show listener reports start, click, failure and close, and it grants
 * the reward on completion only if it saw a show start first.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import common.ConfigStore;

import config.AdConfig3;
import config.PlatDistribConfig;

import callback.VideoAdListener;

import util.LogUtil;

public class UnityInterstitialToVideoAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 244;
    public static final String TAG = "------Unity Inters To Video ";

    /**
     * Set true only by the first load callback after a reset. Cleared by show, timeout, cache
     * clearing and each new load; isLoaded returns it.
     */
    private boolean adLoaded = false;
    private String placementId = null;
    /**
     * Set when a show starts and cleared when a show is requested or fails, so a completion
     * without a start gives no reward.
     */
    private volatile boolean canReportVideoComplete = false;

    public UnityInterstitialToVideoAdapter(Context context, AdConfig3 adConfig, PlatDistribConfig adPlatConfig, VideoAdListener videoAdListener) {
        super(context, adConfig, adPlatConfig, videoAdListener);
    }

    @Override
    public int getShowOutTime() {
        // Unless the UNITY_IS_SHOW_FLAG setting is true, the show timeout is fixed at 60000 ms
        // instead of the base value.
        if (!ConfigStore.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // While the Activity is finishing, adLoaded is left unchanged.
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        adLoaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {

        // Expects "gameId,placementId": "123,video" gives game 123 and placement video. Any
        // further ids are ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        // game id and placement id are both required
        if (ids.length < 2) return false;

        String gameId = ids[0];
        placementId = ids[1];
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        UnitySdkManager.getInstance().initSDK(ctx, gameId, new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                log("广告正在请求 placementId:" + placementId);
                // Reset before loading so the next load callback counts as the first and notifies
                // success.
                adLoaded = false;
                UnityAds.load(placementId, unityAdsLoadListener);
            }

            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail("init fail");
            }
        });
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                canReportVideoComplete = false;
                UnityAds.show((Activity) ctx, placementId, unityAdsShowListener);
            }
        });
        // Cleared right after posting the show, before it actually runs, so isLoaded is false as
        // soon as a show is requested.
        adLoaded = false;
    }

    private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " + s);
            // A repeated load callback while already loaded does not notify success a second time.
            if (adLoaded == false) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(message);
        }
    };
    private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: " + message);
            // A failed show reports the error and also closes the ad, with no reward.
            canReportVideoComplete = false;
            notifyShowAdError(0,message);
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart:" + s);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            log("onUnityAdsShowClick:" + s);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + s);
            // Unity's completion state is not checked. Any completion after a show start rewards
            // the user, and every completion closes the ad.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

    private void log(String msg) {
        msg = adPlatConfig.platId + TAG + msg;
        LogUtil.LogDByDebug(msg);
    }
}
