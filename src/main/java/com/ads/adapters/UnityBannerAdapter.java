/*
 * Wraps a Unity Ads 320×50 banner. startRequestAd reads the game ID and placement ID from
 * adIdVals. If the SDK is not initialized yet, it starts init and fails this request; otherwise it
 * creates and loads a BannerView. The load callback stores the returned view, and startShowAd adds
 * that stored view on the UI thread. onFinishClearCache detaches and destroys the requested view
 * and drops all references.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 642;
    /**
     * The view created by startRequestAd, which is destroyed in onFinishClearCache. The view that
     * gets shown is the one handed back by onBannerLoaded.
     */
    private BannerView mBannerView;
    private String placementId = null;
    // 这是广告加载成功会返回的bannerView
    private BannerView loadedBannerView;

    public UnityBannerAdapter(ViewGroup viewGroup, Context context, config.BannerAdConfig bannerAdConfig, config.PlatDistribConfig platDistribConfig, callback.AdRequestParams adRequestParams) {
        super(viewGroup, context, bannerAdConfig, platDistribConfig, adRequestParams);
    }

    private BannerView.IListener mUnityBannerListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            if (bannerView == null)
                return;

            log("onUnityBannerLoaded 请求成功:");
            loadedBannerView = bannerView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            log("onUnityBannerUnloaded :");
            notifyRequestAdFail(bannerErrorInfo.errorMessage);
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            log("onBannerShown :");
            notifyShowAd();
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            log("onUnityBannerClick :");
            notifyClickAd();
        }

        // Leaving the application is also reported as a click.
        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            log("onBannerLeftApplication :");
            notifyClickAd();
        }
    };

    private void log(String msg) {
        util.LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {
        if (mUnityBannerListener != null) {
            mUnityBannerListener = null;
        }
        // The listener is detached before destroy, so no callback reaches this adapter afterwards.
        if (mBannerView != null) {
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        if (loadedBannerView != null) {
            loadedBannerView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must contain at least two entries, for example "game,placement", giving game ID
        // "game" and placement ID "placement".
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2)
            return false;
        String gameId = adIdVals[0];
        placementId = adIdVals[1];
        //1、需要先初始化
        if (!UnitySdkManager.getInstance().isInit()) {
            UnitySdkManager.getInstance().initSDK(ctx, gameId, null);
            return false;
        }
        log("广告开始请求 placementId:" + placementId);
        //2、开始请求广告
        mBannerView = new BannerView((Activity) ctx, placementId, new UnityBannerSize(320, 50));
        mBannerView.setListener(mUnityBannerListener);
        mBannerView.load();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is added unless onBannerLoaded has stored a view.
                if (loadedBannerView != null) {
                    addAdView(loadedBannerView);
                }
            }
        });
    }
}
