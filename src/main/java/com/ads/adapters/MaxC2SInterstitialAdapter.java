/*
 * Loads a MAX interstitial and reports it through video-ad callbacks, so closing a shown ad counts
 * as completed and rewarded. startRequestAd takes the first configured id, starts the SDK, and
 * then either adopts a CachedMaxAd stored under pid + "_" + the adzone key or calls loadAd for a
 * new MaxInterstitialAd. If a client-to-server request times out after loading began,
 * requestC2STimeOut puts the in-flight instance into MaxAdCacheManager so that a later request can
 * take it over. Load results are reported 500 ms later on the main looper, recording revenue as
 * ecpm and bid report parameters. Creative ids come from a review listener and are forwarded to
 * the cache entry when they arrive after caching.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;

import config.PlatDistribConfig;
import config.AdConfig3;
import callback.VideoAdListener;
import util.LogUtil;

public class MaxC2SInterstitialAdapter extends AdapterBase {

    public static final int ADPLAT_C2S_ID = 242;
    public static final String TAG = "------Max C2S Inters To Video ";
    private static final String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private static final String NETWORKNAME = "AppLovin";
    private String mIntersLoadName;
    private String mPid;
    private boolean isCacheInstance;
    private boolean isStartLoad;
    /**
     * Cleared just before showAd and set on display, so a close without a display reports neither
     * completion nor reward.
     */
    private volatile boolean canReportVideoComplete = false;
    private MaxInterstitialAd interstitialAd;
    private MaxAdReviewListener maxCreativeIdListener;
    /**
     * Revenue of the last reported load, reset to 0 by loadAd and returned by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Cleared at the start of each request and filled only by setBidPlatformId.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();

    public MaxC2SInterstitialAdapter(Context ctx, AdConfig3 config, PlatDistribConfig adPlatConfig, VideoAdListener adListener) {
        super(ctx, config, adPlatConfig, adListener);
    }


    /**
     * Shared by fresh and adopted instances; an adopted cached ad is re-pointed here in
     * startRequestAd.
     */
    public MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log("onAdLoaded");
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed");
            canReportVideoComplete = true;
            notifyVideoStarted();
            // isCacheInstance is set only when a cached ad is adopted, so this extra event applies
            // only to ads loaded by an earlier timed-out request.
            if(isCacheInstance){
                adsOnAdTimeOutShowNewEvent(200);
            }
        }
        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden");
            if(canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log("onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log(" onAdDisplayFailed :" + maxError.getMessage());
            notifyShowAdError(maxError.getCode(),maxError.getMessage());
        }
    };


    @Override
    public double getSDKPrice() {
        double temPrice = ecpm;
        // Negative revenue is reported as 0.0, for example -1.0 becomes 0.0.
        return temPrice > 0 ? temPrice : 0.0;
    }

    @Override
    public boolean isLoaded() {
        if(interstitialAd!=null && interstitialAd.isReady()){
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }


    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] adIdArr = this.adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 1) {
            return false;
        }
        final String pid = adIdArr[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        // No entry gives false; an entry whose ad has not finished loading gives true, meaning a
        // timed-out instance is still loading under this key.
        CachedMaxAd cachedMaxAd = MaxAdCacheManager.getMaxAds(pid+"_"+getPlatAdzCodeAdzTypeKey());
        if(cachedMaxAd==null){
            return false;
        }

        return !cachedMaxAd.isLoadAds();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the instance and its listener are left in place, since requestC2STimeOut
        // may have handed it to the cache.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad "+isStartLoad+" interstitialAd "+interstitialAd);

        // Caches only when loadAd actually ran and created an instance; with mPid "abc" and zone
        // key "K" the entry key is "abc_K".
        if(isStartLoad && interstitialAd!=null){
            String key = mPid+"_"+getPlatAdzCodeAdzTypeKey();
            CachedMaxAd cachedMaxAd = new CachedMaxAd(key,interstitialAd);
            // If the creative id is already known it is copied to the entry; otherwise the entry
            // becomes the forward target of the review listener set in loadAd.
            if (!TextUtils.isEmpty(creativeId)){
                cachedMaxAd.setCreativeId(creativeId);
            } else{
                maxCreativeIdListener = cachedMaxAd;
            }
            MaxAdCacheManager.putMaxAds(key,cachedMaxAd);
        }

    }

    @Override
    public boolean startRequestAd() {
        if(extraReportParameter.size()>0){
            extraReportParameter.clear();
        }
        String[] adIdArr = this.adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 1) {
            return false;
        }
        mPid = adIdArr[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if(null == ctx || ((Activity) ctx).isFinishing()){
            return false;
        }
        // When this returns false the request is refused at once and no fail callback is sent.
        if (!MaxSdkManager.getInstance().InitAtRequest()) return false;
        MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // A request that has already timed out starts no load, leaving any cached instance
                // for later requests.
                if(null == ctx || ((Activity) ctx).isFinishing() || isTimeOut){
                    return;
                }
                log("onInitSucceed");
                String key = mPid+"_"+getPlatAdzCodeAdzTypeKey();
                CachedMaxAd cachedMaxAd = MaxAdCacheManager.getMaxAds(key);
                if(cachedMaxAd == null){
                    loadAd();
                }else{
                    // An entry that is still loading is neither adopted nor replaced, and this
                    // request reports nothing; isRequestingC2SInstanceAds returns true for that
                    // state.
                    if(cachedMaxAd.isLoadAds() && cachedMaxAd.getInterstitialAd()!=null){
                        isCacheInstance = true;
                        // Removed before adoption so that no other request can take over the same
                        // instance.
                        MaxAdCacheManager.removeMaxAds(key);
                        interstitialAd = cachedMaxAd.getInterstitialAd();
                        // Moves the instance's callbacks to this adapter; its load has already
                        // finished, so success is reported directly below.
                        interstitialAd.setListener(maxAdListener);

                        if (!TextUtils.isEmpty(cachedMaxAd.getCreativeId())) {
                            setCreativeId(cachedMaxAd.getCreativeId());
                        } else{
                            // The creative id has not arrived yet, so the entry's listener applies
                            // it to this adapter when it does.
                            cachedMaxAd.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                    setCreativeId(s);
                                }
                            });
                        }
                        notifyAdLoad(cachedMaxAd.getAdInfo());
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if(null == ctx || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on the UI thread before showing, so only a display from this show enables
                // the completion report.
                canReportVideoComplete = false;
                if(interstitialAd!=null && interstitialAd.isReady()){
                    interstitialAd.showAd();
                }
            }
        });
    }

    private void loadAd() {
        // Marks that a live instance exists, which requestC2STimeOut needs before it can cache the
        // ad.
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid, (Activity) ctx);
        ecpm = 0;

        interstitialAd.setListener(maxAdListener);

        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:"+s);
                setCreativeId(s);
                // Set by requestC2STimeOut, so a creative id generated after caching also reaches
                // the cache entry.
                if(maxCreativeIdListener!=null){
                    maxCreativeIdListener.onCreativeIdGenerated(s,maxAd);
                }
            }
        });


        interstitialAd.loadAd();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void notifyAdLoad(MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        // Deferred by 500 ms on the main thread; mIntersLoadName keeps its previous value when the
        // network name is null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (maxAd.getNetworkName() != null) {
                    mIntersLoadName = maxAd.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + maxAd.getNetworkPlacement());
                ecpm = maxAd.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);
                log("id: " + adPlatConfig.platId+", isBidding:"+isBidding());
            }
        }, 500);
    }


    private void setBidPlatformId(String netWorkName){
        // Only the exchange network name adds parameters; for example "APPLOVIN_EXCHANGE" yields
        // platformId 248, isSubPlat 3 and pPlatId from the config. Other names, including
        // "AppLovin", leave the map empty.
        switch (netWorkName){
            case NETWORKNAME_EXCHANGE:
                extraReportParameter.put("platformId",248);
                extraReportParameter.put("isSubPlat",3);
                extraReportParameter.put("pPlatId",adPlatConfig.platId);
                break;
        }
    }
}
