/*
 * Shows a Mintegral banner inside the host root view. startRequestAd checks the comma-separated
 * adIdVals and makes sure the Mintegral SDK is initialised. loadAd then builds an MBBannerView on
 * the UI thread, sizes it for the current orientation and starts a load with mBannerAdListener
 * attached. The listener passes load, impression, click and close events to the base class
 * notifiers, and startShowAd later adds the loaded view to the root view. onFinishClearCache
 * detaches and releases the view, and onPause and onResume pass lifecycle calls on only while a
 * view exists.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.CommonScreenUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import core.AppContextHolder;
import config.BannerAdConfig;
import config.PlatDistribConfig;
import callback.AdRequestParams;
import screen.DisplayUtils;
import util.LogUtil;

/**
 * Mintegral Banner banner 广告实现类
 */
public class MintegralBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 661;
    /**
     * Static, so every instance shares it; log overwrites it with the configured platId on each
     * call, replacing this ADPLAT_ID-based start value.
     */
    private static String TAG = ADPLAT_ID+"------Mintegral Banner ";


    /**
     * Created only in loadAd and set back to null in onFinishClearCache; every other use
     * null-checks it because it is null before the first load and after release.
     */
    private MBBannerView mMBBannerView;

    public MintegralBannerAdapter(ViewGroup rootView, Context ctx,
                              BannerAdConfig pConfig, PlatDistribConfig platConfig, AdRequestParams adRequestParams) {
        super(rootView, ctx, pConfig, platConfig, adRequestParams);
    }


    @Override
    public void onFinishClearCache() {
        // The listener field is cleared first. The view is then removed from its parent before
        // release, so the root view no longer holds a released view. Nulling the reference turns
        // later onPause, onResume and startShowAd calls into no-ops.
        if(mBannerAdListener != null) {
            mBannerAdListener = null;
        }
        if(rootView != null && mMBBannerView != null) {
            rootView.removeView(mMBBannerView);
        }
        if(mMBBannerView != null) {
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
        }
    }


    @Override
    public void onPause() {
        if(mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }


    @Override
    public boolean startRequestAd() {
        // adIdVals must hold at least three comma-separated parts: index 0 is the app id and index
        // 2 the unit id, while index 1 is not read here; "a,b" gives two parts and fails at once.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if(splits.length < 3) return false;
        String appId = splits[0];
        String unitid = splits[2];
        log(" unitid: "+unitid);
        // An empty app id or unit id, or a missing or finishing Activity, fails the request before
        // any SDK work.
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(unitid)
                || ctx == null ||  ((Activity)ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not ready, this request fails and only starts initialisation with the
        // full adIdVals; a later request can load once initialisation has finished.
        if(!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        loadAd(unitid);
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMBBannerView != null) {
                    addAdView(mMBBannerView);
                }
            }
        });
    }

    /**
     * Runs on the UI thread because the banner view is created and configured there; the unit id
     * comes from the split in startRequestAd.
     */
    private void loadAd(String unitId) {

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1: 横屏 0: 竖屏
                int screenOrient = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext()) > DisplayUtils.getScreenHeight(AppContextHolder.getAppContext())  ? 1 : 0;
                // Orientation comes from the application screen size, not the Activity. A 2340 by
                // 1080 screen has width greater than height, so screenOrient is 1 and the
                // landscape layout is used; a square screen counts as portrait.
                boolean isLand = false;
                if(screenOrient == 1) {
                    isLand = true;
                }

                mMBBannerView = new MBBannerView(ctx);
                RelativeLayout.LayoutParams lp;
                //设置广告容器的宽高，以此来适应不同尺寸的屏幕
                if(isLand) {
                    // Landscape uses a fixed 320 by 50 dp container, while portrait spans the full
                    // parent width at 56 dp high; both are centred in a RelativeLayout parent.
                    lp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(AppContextHolder.getAppContext(), 320), DisplayUtils.dip2px(AppContextHolder.getAppContext(), 50));
                } else {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(AppContextHolder.getAppContext(), 56));
                }
                lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                mMBBannerView.setLayoutParams(lp);
                if(isLand) {
                    //设置宽高为 320x50
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", unitId);
                } else {
                    // In portrait the requested banner size is the full screen width with a height
                    // of 56 dp through dip2px, matching the container set above.
                    mMBBannerView.init(new BannerSize(5, CommonScreenUtil.getScreenWidth(AppContextHolder.getAppContext()), DisplayUtils.dip2px(AppContextHolder.getAppContext(),56)), "", unitId);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // The settings and the listener must be in place before load, because load starts
                // the request that reports back through mBannerAdListener.
                mMBBannerView.setBannerAdListener(mBannerAdListener);
                mMBBannerView.load();
            }
        });
    }

    private void log(String logInfo){
        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + logInfo);
    }


    /**
     * Public field that loadAd attaches to each new view; onFinishClearCache sets it to null, so a
     * view built after that gets no listener.
     */
    public BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // A load result that arrives after onFinishClearCache released the view is ignored, so
            // success is not reported for a discarded banner.
            if(mMBBannerView == null) return;
            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            // The SDK request id is recorded as the creative id before success is reported, so the
            // base class already has it when it handles the success.
            String creativeId = mMBBannerView.getRequestId();
            log("creativeId:"+creativeId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
            String  logInfo = "id: " + mBridgeIds + " onAdLoadFailed 请求失败  msg:"+msg;
            log(logInfo);
            // The full log text, with the ids and the SDK message, is passed on as the failure
            // reason.
            notifyRequestAdFail(logInfo);
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            // Impression, click and close are the only events passed on; leave-app and full-screen
            // callbacks are only logged.
            log("id: " + mBridgeIds + " ==onLogImpression==");
            notifyShowAd();
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==onLeaveApp==");
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();
        }
    };
}
