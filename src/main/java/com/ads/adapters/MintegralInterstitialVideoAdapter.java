/*
 * Wraps a Mintegral interstitial video handler behind the video adapter callbacks. startRequestAd
 * takes the third comma-separated value as the unit id and starts SDK initialization; on success
 * load runs on the UI thread, reuses the handler while the unit id is unchanged, and reports
 * success at once if an ad is already ready. The shared listener turns SDK events into notify
 * calls, and canReportVideoComplete, cleared before each show and set by onAdShow, decides whether
 * closing counts as a completed, rewarded view.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import config.AdConfig3;
import config.PlatDistribConfig;
import callback.VideoAdListener;
import util.LogUtil;

/**
 * Mintegral 视频
 */
public class MintegralInterstitialVideoAdapter extends AdapterBase {

    /**
     * Unit id the current handler was built for; load compares against it to decide whether to
     * rebuild the handler.
     */
    private String mPid;
    private static String TAG = "------Mintegral Inters To Video ";
    public static final int ADPLAT_ID = 241;//平台id
    private MBInterstitialVideoHandler videoHandler = null;

    public MintegralInterstitialVideoAdapter(Context context, AdConfig3 adConfig, PlatDistribConfig platDistribConfig, VideoAdListener videoAdListener) {
        super(context, adConfig, platDistribConfig, videoAdListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // True only while a handler exists and reports an ad ready.
        if (videoHandler != null && videoHandler.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the handler is dropped, so later SDK events no longer
        // reach this adapter.
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The unit id is the third comma-separated value, e.g. "a,b,c" gives "c"; fewer than three
        // values fails, while the full string goes to the init manager.
        String[] pidArr = adPlatConfig.adIdVals.split(",");
        if (pidArr.length < 3) {
            return false;
        }
        final String unitid = pidArr[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Loading starts only after initialization succeeds. Returning true marks the request as
        // started before the init result is known; an init failure fails the request, and if init
        // never leads to a result, requestTimeOut ends it.
        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });


        return true;
    }

    /**
     * Volatile because startShowAd writes it from the UI thread and SDK callbacks write and read
     * it.
     */
    private volatile boolean canReportVideoComplete = false;

    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A success event without a ready handler is reported as a failure.
            if (videoHandler == null || !videoHandler.isReady()) {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
                return;
            }
            // The handler's request id serves as the creative id.
            String creativeId = videoHandler.getRequestId();
            log("creativeId:" + creativeId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String error) {
            log("onVideoLoadFail:" + error);
            // 加载失败
            notifyRequestAdFail(error);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            // Marks that this show really started, so onAdClose may grant the reward.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String error) {
            log("onShowFail:" + error);
            // Cleared so the close that follows grants no reward.
            canReportVideoComplete = false;
            notifyShowAdError(0, error);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: " + mBridgeIds.getUnitId());
            //点击
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete: " + mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward  b :" + rewardInfo.isCompleteView() + " i : " + mBridgeIds.getUnitId());
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            // Completion and reward are sent only after onAdShow; closing always notifies.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

    private void load(final String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built when there is none or the unit id changed; otherwise the
                // existing one is reused with its listener.
                if (videoHandler == null || !unitid.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", unitid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = unitid;
                // An ad already loaded is reported as success without a new load call.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String creativeId = videoHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });

    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset first so only this show's onAdShow can enable the reward; when the handler
                // is not ready nothing is shown and no callback follows.
                canReportVideoComplete = false;
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
                }
            }
        });
    }
}
