/*
 * Shows a Vungle interstitial as a hot splash ad. startRequestAd reads the app id and placement id
 * from adIdVals and asks VungleInitManager to initialise the SDK. Its success callback runs
 * loadAd, which creates an InterstitialAd for the placement and passes its events to the base
 * class notifiers. startShowAd plays the ad on the UI thread, but only when isLoaded reports it
 * playable.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import config.AdzConfig;
import config.PlatDistribConfig;
import callback.HotSplashListener;
import util.LogUtil;

public class VungleSplashAdapter extends BaseSplashAdapter {
    public static final int ADPLAT_ID = 111;

    private static final String TAG = "------Vungle HotSplash ";

    private InterstitialAd mInterstitialAd;

    /**
     * Placement id taken from index 1 of adIdVals; loadAd reads it, so startRequestAd must set it
     * first.
     */
    private String mPid;

    public VungleSplashAdapter(ViewGroup rootView, Context ctx, AdzConfig adzConfig, PlatDistribConfig platConfig, HotSplashListener hotSplashListener) {
        super(rootView, ctx, adzConfig, platConfig, hotSplashListener);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] splits = adPlatConfig.adIdVals.split(",");
        // Only two comma-separated parts are needed here, index 0 for the app id and index 1 for
        // the placement id; any extra parts are ignored.
        if (splits.length < 2)
            return false;
        String appId = splits[0];
        this.mPid = splits[1];

        log("广告开始 ");
        log("appid: " + appId + " placementId:" + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(this.mPid)) {
            log("ID 填写异常");
            return false;
        }
        // True is returned as soon as initialisation is requested. The load result comes later
        // through notifyRequestAdSuccess or notifyRequestAdFail, and an init failure is reported
        // as "init fail".
        VungleInitManager.getInstance().initSDK(ctx, appId, new BaseSdkInitManager.SdkInitListener() {

            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        // Only logs; the pending load is not cancelled, so a late onAdLoaded can still report
        // success.
        log(" requestTimeOut 超时");
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Loaded means the ad object exists and the SDK says it can play, so a load that has not
        // finished or has failed gives false.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }


    private void loadAd(){
        // Each call replaces any earlier ad object with a new one for the same placement.
        mInterstitialAd = new InterstitialAd(ctx , this.mPid, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                String creativeId = "";
                // A null ad object leaves the creative id empty; the id is set before success is
                // reported.
                if (baseAd != null){
                    creativeId = baseAd.getCreativeId();
                }
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                String errorMessage = adError.getErrorMessage( );
                log("onAdFailedToLoad " + errorMessage);
                notifyRequestAdFail(errorMessage);
            }

            // Playback start is not passed on; the impression is what gets reported as shown.
            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                String errorMessage = adError.getErrorMessage();
                log("onAdFailedToPlay:" + errorMessage);
                // A playback failure is reported both as a show error and as a close, so the
                // splash flow ends without waiting for onAdEnd.
                notifyShowAdError(adError.getCode(), errorMessage);
                notifyCloseAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                
            }
        });
        // Loading starts only after the listener above is attached, so no load callback is missed.
        mInterstitialAd.load(null);
    }

    private void showSplashAd(){
        // Showing is skipped, with no callback, when the ad is not playable.
        if (!isLoaded()){
            return;
        }
        log("showSplashAd ");
        mInterstitialAd.play(ctx);
    }


    private void log(String logInfo) {
        // The configured platId is put in front of the fixed tag on each call.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + logInfo);
    }

}
