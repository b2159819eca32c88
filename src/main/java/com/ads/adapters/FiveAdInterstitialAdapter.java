/*
 * Loads and shows an interstitial from the Five ad SDK. startRequestAd reads the app and placement
 * ids from config and starts SDK init through the shared init manager. On success, loadInter
 * builds the ad and loads it asynchronously. The load listener reports the outcome to the base
 * class unless the request has timed out or the activity is finishing; on success it attaches the
 * event listener, which forwards clicks, impressions, closes and view errors. isLoaded is true
 * only when the ad object is set and the mSuccessLoaded flag is on, and onFinishClearCache resets
 * both.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;

import util.LogUtil;

public class FiveAdInterstitialAdapter extends AbstractInterstitialAdapter {

    public final static int ADPLAT_ID = 141;
    private final static String TAG = "------Line Interstitial ";
    /**
     * Set to true only by a load callback that arrives before the timeout while the activity is
     * alive. It is cleared at each new request, on a load error and on cache clear.
     */
    private boolean mSuccessLoaded;
    /**
     * Kept as a field because loadInter runs later, from the SDK init callback, and reads it
     * there.
     */
    private String mPid;

    public FiveAdInterstitial mFiveAdInterstitial;

    public FiveAdInterstitialAdapter(Context ctx, config.InterstitialConfig config,
                             config.PlatDistribConfig adPlatConfig, callback.AdParams params) {
        super(ctx, config, adPlatConfig, params);
    }

    @Override
    public boolean isLoaded() {
        // An ad object that was created but has not finished loading still reports false, because
        // the flag is only set in onFiveAdLoad.
        return mFiveAdInterstitial != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // After this, isLoaded stays false until a new request loads successfully.
        mSuccessLoaded = false;
        fiveAdInterstitialEventListener = null;
        mFiveAdInterstitial = null;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {

        // ctx must be an Activity, because the cast throws ClassCastException for any other
        // Context.
        if (ctx == null || (  (Activity)ctx).isFinishing()) {
            return false;
        }
        log( " 广告开始");

            // adIdVals: appId,placementId
            // adIdVals holds "appId,placementId". For example, "a1,p2" gives appid "a1" and mPid
            // "p2", and any further fields are ignored.
            String[] adKeyArr = adPlatConfig.adIdVals.split(",");

            // Config with fewer than two fields fails the request synchronously with false and no
            // callback. Java's split drops trailing empties, so "a1," yields only ["a1"] and fails
            // here.
            if (adKeyArr.length < 2) {
                log("参数配置错误");
                return  false;
            }

            String appid = adKeyArr[0];
            mPid = adKeyArr[1];
            log("appid : " + appid);
            log(" pid : " + mPid);

            // ",p2" splits into ["", "p2"], so it passes the length check but fails here on the
            // empty app id.
            if ( TextUtils.isEmpty(appid)|| TextUtils.isEmpty(mPid) ) {
                log("参数配置错误");
                return false;
            }

            // Reset before init so that a success from an earlier request cannot make isLoaded
            // true while this load is pending.
            mSuccessLoaded = false;

            // The true returned below only means the request started. The result arrives later
            // through this init callback and then the load listener.
            FiveAdInitManager.getInstance()
                    .initSDK(this.ctx, appid, new BaseSdkInitManager.SdkInitListener() {
                        @Override
                        public void onInitSucceed(Object msg) {
                            loadInter();
                        }

                        @Override
                        public void onInitFail(Object err) {
                            // On init failure loadInter never runs, so this is the only result
                            // reported.
                            notifyRequestAdFail("init fail");
                        }
                    });

        return true;
    }

    private void loadInter()
    {
        log("loadInter");
        // Each load replaces any previous ad object.
        mFiveAdInterstitial = new FiveAdInterstitial(((Activity) ctx), mPid);
        mFiveAdInterstitial.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Results arriving after requestTimeOut are dropped, so the base class never gets
                // a success or failure after the timeout.
                if (isTimeOut)
                {
                    return;
                }

                if ( ctx == null  || ((Activity) ctx).isFinishing()) {
                    return;
                }

                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // The event listener is attached only once the load has succeeded, so show, click
                // and close events are routed only for a loaded ad.
                mFiveAdInterstitial.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode errorCode) {

                if (isTimeOut)
                {
                    return;
                }

                if ( ctx == null  || ((Activity) ctx).isFinishing()) {
                    return;
                }

                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + errorCode);
                notifyRequestAdFail(errorCode.toString());
            }
        });
        mFiveAdInterstitial.loadAdAsync();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // isLoaded is checked again inside the UI-thread task because the state can change before
        // the task runs.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    mFiveAdInterstitial.showAd();;
                }
            }
        });

    }

    /**
     * Events that affect the flow call base notifications, while onFullScreenOpen, onPause, onPlay
     * and onViewThrough only track. Each tracker call passes this listener object, not the
     * adapter.
     */
    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {

        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackClick(this, fiveAdInterstitial);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackClose(this, fiveAdInterstitial);
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onFullScreenOpen(FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackFullScreenOpen(this, fiveAdInterstitial);
        }

        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackImpression(this, fiveAdInterstitial);
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onPause(FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackPause(this, fiveAdInterstitial);
        }

        @Override
        public void onPlay(FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackPlay(this, fiveAdInterstitial);
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial, @NonNull FiveAdErrorCode errorCode) {
            log("onViewError: " + errorCode);
            // Reports the SDK's numeric error value with a fixed message, then closes so that a
            // failed show still ends the ad.
            notifyShowAdError(errorCode.value, "展示错误");
            notifyCloseAd();
        }

        @Override
        public void onViewThrough(FiveAdInterstitial fiveAdInterstitial) {
            tracker.AdTracker.trackViewThrough(this, fiveAdInterstitial);
        }

    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
