/*
 * Loads a Vungle interstitial and plays it through the splash adapter base. startRequestAd checks
 * the app and placement ids from config and starts loading. When the load finishes, the listener
 * sets the creative id, reports success and then calls startShowAd itself, so a successful load
 * goes straight into play on the UI thread. The listener maps click, impression, end and failure
 * events to base notifications, with both the end of play and a play failure ending in a close.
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

import util.LogUtil;

public class VungleInterstitialAdapter extends AbstractSplashAdapter {

    public final static int ADPLAT_ID = 111;
    private final static String TAG = "------Vungle Splash ";
    /**
     * Set by loadAd for each request, and not cleared by onFinishClearCache.
     */
    private InterstitialAd mInterstitialAd;
    private String mPid;


    public VungleInterstitialAdapter(ViewGroup container, Context ctx,
                                                  config.AdzConfig adzConfig, config.PlatDistribConfig adPlatConfig,
                                                  callback.SplashAdCallback splashCallback) {
        super(container, ctx, adzConfig, adPlatConfig, splashCallback);
    }

    @Override
    public boolean isLoaded() {
        // canPlayAd keeps play from running before a load completes.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }


    @Override
    public void onFinishClearCache() {
        // Only logs; the ad object and its listener are kept.
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // adIdVals: appId,placementId
        // adIdVals holds "appId,placementId". Only the placement id is used for loading; the app
        // id is only checked for emptiness.
        String adKeyArr[] = adPlatConfig.adIdVals.split(",");
        // As with split in general, "a," yields one field and returns false here with no callback;
        // ",p" passes this check but fails the emptiness check below.
        if (adKeyArr.length < 2) {
            return false;
        }
        String appId = adKeyArr[0];
        mPid = adKeyArr[1];
        log("广告开始 appId：" + appId + " placementId:" + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        loadAd();
        return true;
    }

    @Override
    public void startShowAd() {

        // ctx is cast to Activity, so it must be one.
        if (ctx == null) {
            return;
        }


        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void loadAd() {
        // Creates a new ad object for each request with a default AdConfig and this adapter's
        // listener.
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(null);
    }

    private void showSplashAd() {
        // If the ad cannot play yet, nothing happens and no callback is sent.
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClick ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay " + vungleError.getErrorMessage());
            // Reports the SDK's own code and message, then closes so that a failed play still ends
            // the ad.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoad ");

            // The parameter is annotated non-null, but an empty creative id is used if it is null
            // anyway.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
            // Play starts right after success is reported, so this adapter shows the ad as soon as
            // it loads.
            startShowAd();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

}
