/*
 * Adapts a zone-based AppLovin interstitial to the common interstitial adapter. startRequestAd
 * takes the first comma-separated id as the zone and starts the shared MaxSdkManager, whose init
 * callback calls loadAd. loadAd registers a show listener for that zone with the manager and then
 * requests the next ad for it. The first load outcome stores the ad and sets loaded, and the
 * mIsCallBack flag suppresses any later outcome. startShowAd renders the ad through the manager's
 * dialog, and the dialog's display, hide and click events come back through the registered show
 * listener.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import config.InterstitialConfig;
import config.PlatDistribConfig;
import callback.AdParams;
import util.LogUtil;

public class ApplovinInterstitialAdapter extends AbstractInterstitialAdapter {
    public ApplovinInterstitialAdapter(Context ctx, InterstitialConfig config, PlatDistribConfig adPlatConfig, AdParams adParams) {
        super(ctx, config, adPlatConfig, adParams);
    }

    public static final int ADPLAT_ID = 657;
    public static final int ADPLAT_ID2 = 658;
    public static final int ADPLAT_ID3 = 659;


    /**
     * Set when the first load outcome is reported so that a second adReceived or failedToReceiveAd
     * is ignored; loadAd clears it before requesting, and showing clears it again.
     */
    private boolean mIsCallBack = false;
    private AppLovinAd interstitialAd;
    private boolean isShow = false;
    private boolean loaded = false;

    @Override
    public boolean isLoaded() {
        // Both must hold: onFinishClearCache nulls the ad and clears the flag, and startRequestAd
        // clears only the flag while the old ad reference stays set.
        return interstitialAd != null && loaded;
    }

    @Override
    public void onFinishClearCache() {
        // Drops the ad and resets both flags so isLoaded and startShowAd treat the adapter as
        // empty until the next load succeeds.
        log("onFinishClearCache");
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        loaded = false;
        isShow = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        log(" onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        log(" onResume");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public boolean startRequestAd() {
        loaded = false;
        isShow = false;
        // Only the first entry is used, for example "a,b" gives pid "a". Input ",b" gives an empty
        // first entry, which the isEmpty check below rejects.
        String[] adIdArr = this.adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 1) {
            return false;
        }
        final String pid = adIdArr[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // When this returns false the request is refused at once and no fail callback is sent.
        if (!MaxSdkManager.getInstance().InitAtRequest()) return false;
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object msg) {
                // The init callback can arrive after the activity has begun finishing; the load is
                // then skipped and no result is reported.
                if (null == ctx || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object err) {
                notifyRequestAdFail("init fail");
            }
        });
        // True only means the request started; success or failure arrives later through the notify
        // callbacks.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only an ad from a completed load; otherwise the call does nothing.
                if (interstitialAd != null && loaded) {
                    log("startShowAd interstitialAd : " + interstitialAd);
                    MaxSdkManager.getInstance().getDialog(ctx).showAndRender(interstitialAd);
                    mIsCallBack = false;
                }
            }
        });
    }


    private void loadAd(String pid) {
        log("loadAd");
        mIsCallBack = false;

        // Registered before the load so that display, hide and click events from the manager's
        // dialog for this zone reach this adapter's notify methods.
        MaxSdkManager.getInstance().addShowListener(pid, new MaxSdkManager.AdShowListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                isShow = true;
                log("adDisplayed:" + appLovinAd.getZoneId());
                notifyShowAd();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                isShow = false;
                log("adHidden:" + appLovinAd.getZoneId());
                notifyCloseAd();
            }

            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                log("adClicked:" + appLovinAd.getZoneId());
                notifyClickAd();
            }
        });
        MaxSdkManager.getInstance().getApplovinSdk(ctx).getAdService().loadNextAdForZoneId(pid, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                if (mIsCallBack) return;
                mIsCallBack = true;
                loaded = true;
                log("加载成功:" + ad.getZoneId());
                interstitialAd = ad;
                log("interstitialAd : " + interstitialAd);
                notifyRequestAdSuccess();
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                if (mIsCallBack) return;
                mIsCallBack = true;
                log("加载失败");
                notifyRequestAdFail(String.valueOf(errorCode));
            }
        });
    }


    private void log(String msg) {
        // Prefixes every message with the platform id so logs from different placements can be
        // told apart.
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Applovin Interstitial " + msg);
    }

}
