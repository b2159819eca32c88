/*
 * Requests one native ad from AppLovin MAX and shows it as a banner, reporting load, click and
 * show results through the BannerAdapterBase notify methods. startRequestAd checks the placement
 * id, the Activity and SDK readiness, then starts a MaxNativeAdLoader. A successful load stores
 * the MaxAd and its revenue, then renderBannerView asks NativeRenderBuilder for a layout. When
 * that render succeeds, createNativeAdView binds its view ids into a MaxNativeAdView, the loader
 * fills it, and success is reported with the price. startShowAd later adds that view, and
 * onFinishClearCache removes it and destroys the ad and loader.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.HashMap;

import callback.AdRequestParams;
import config.BannerAdConfig;
import config.PlatDistribConfig;
import render.NativeAdInfo;
import render.NativeAdInfo.NativeRenderBuilder;
import render.NativeAdInfo.NativeRenderListener;
import util.LogUtil;

/**
 * applovin 主动请求 banner
 */
public class MaxNativeBannerAdapter extends BannerAdapterBase {
    private static final String NETWORKNAME = "AppLovin";
    private static final String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private MaxNativeAdLoader nativeAdLoader;
    private double ecpm = 0;
    private MaxNativeAdView maxNativeAdView;
    /**
     * Set only on a successful load; renderBannerView, the render-success check, startShowAd and
     * onFinishClearCache all depend on it being non-null.
     */
    private MaxAd loadedNativeAd;
    /**
     * Stays empty unless the winning network is APPLOVIN_EXCHANGE, in which case setBidPlatformId
     * fills it with the extra reporting keys.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    public static final int ADPLAT_C2S_ID = 145;//c2s统计的ID

    private String mPid;

    public MaxNativeBannerAdapter(ViewGroup viewGroup, Context context, BannerAdConfig bannerConfig, PlatDistribConfig platConfig, AdRequestParams extras) {
        super(viewGroup, context, bannerConfig, platConfig, extras);
    }


    @Override
    public boolean startRequestAd() {
        // Only the first comma-separated value is used as the placement id; an all-comma value
        // such as "," splits to a zero-length array and fails the length check.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) return false;
        mPid = adIdVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // The context is cast to Activity, so a finishing Activity ends the request before any SDK
        // work.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        // If the SDK is not ready yet, initialization is started and this request returns false
        // instead of waiting; a later request can then load once init has completed.
        if (!MaxSdkManager.getInstance().isInit()) {
            MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", null); //再初始化
            return false;
        }


        // Cleared before each load so getSDKPrice does not report the previous ad's revenue while
        // this one is pending.
        ecpm = 0;
        nativeAdLoader = new MaxNativeAdLoader(mPid, ctx);
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                log("onNativeAdLoaded MaxNativeAdView " + nativeAdView + " MaxAd " + ad);
                // A load callback without an ad is treated as a failed request.
                if (ad == null) {
                    notifyRequestAdFail("");
                    return;
                }
                String revenuePrecision = ad.getRevenuePrecision();
                ecpm = ad.getRevenue();
                String networkName = ad.getNetworkName();
                log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + revenuePrecision);
                loadedNativeAd = ad;
                // Must run before renderBannerView so the extra report parameters are set before
                // success is notified.
                setBidPlatformId(networkName);
                renderBannerView(ecpm);
            }


            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                log(" onNativeAdLoadFailed error" + maxError.getMessage());
                //请求失败回调
                notifyRequestAdFail("");
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                log(" onNativeAdClicked ");
                //广告点击回调
                notifyClickAd();
            }

            @Override
            public void onNativeAdExpired(final MaxAd ad) {
                log(" onNativeAdExpired ");
            }

        });
        nativeAdLoader.loadAd();
        return true;
    }


    /**
     * 广告数据加载完成之后，调用Render去渲染广告
     */
    private void renderBannerView(double ecpm) {
        MaxNativeAd maxNativeAd = loadedNativeAd.getNativeAd();
        FrameLayout frameLayout = new FrameLayout(ctx);

        // The view is not ready yet: only onRenderSuccess produces a bound view and reports
        // success, and a render failure turns the whole request into a failure.
        new NativeRenderBuilder()
                .setRenderType(2)
                .setNativeAdLayout(frameLayout)
                .setMediaLayoutType(3)
                .setFixType(2)
                .setRatio(maxNativeAd.getMediaContentAspectRatio())
                .build(ctx)
                .render(new NativeRenderListener() {
                    @Override
                    public void onRenderFail(String s) {
                        log("onRenderFail ");
                        notifyRequestAdFail("");
                    }

                    @Override
                    public void onRenderSuccess(NativeAdInfo nativeAdInfo) {
                        log("onRenderSuccess ");
                        MaxNativeAdView nativeAdView = createNativeAdView(nativeAdInfo);
                        maxNativeAdView = nativeAdView;
                        // Any of these can be null if the adapter was cleared while rendering was
                        // in progress; in that case success is never reported.
                        if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                            notifyRequestAdFail("");
                            return;
                        }
                        // The loader fills the bound view with the loaded ad's assets before the
                        // price is handed to the caller.
                        nativeAdLoader.render(nativeAdView, loadedNativeAd);
                        notifyRequestAdSuccess(ecpm);
                    }
                });
    }

    /**
     * 创建需要渲染到的原生广告的视图
     *
     * @return 当前原生广告的视图
     */
    private MaxNativeAdView createNativeAdView(NativeAdInfo nativeAdInfo) {
        // Each asset slot in the MAX view is mapped to the resource id the render step produced,
        // so the layout from NativeRenderBuilder decides where title, body, icon, media, options
        // and call-to-action appear.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeAdInfo)
                .setMediaContentViewGroupId(nativeAdInfo.getMediaViewResId())
                .setTitleTextViewId(nativeAdInfo.getTitleResId())
                .setBodyTextViewId(nativeAdInfo.getDescResId())
                .setIconImageViewId(nativeAdInfo.getIconViewResId())
                .setOptionsContentViewGroupId(nativeAdInfo.getAdchoiceViewResId())
                .setCallToActionButtonId(nativeAdInfo.getActionResId())
                .build();

        //  返回native广告汇总view
        return new MaxNativeAdView(binder, ctx);

    }


    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        //加载广告成功才能展示广告
        if (loadedNativeAd != null && maxNativeAdView != null) {
            notifyShowAd();
            addAdView(maxNativeAdView);
        }

    }


    //设置bidding平台ID
    private void setBidPlatformId(String networkName) {
        // Any network name other than APPLOVIN_EXCHANGE, including "AppLovin", leaves the extra
        // report parameters untouched.
        switch (networkName) {
            default:
            case NETWORKNAME://AppLovin:
                break;
            case NETWORKNAME_EXCHANGE: //APPLOVIN_EXCHANGE
                extraReportParameter.put("platformId", 146);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
        }
    }


    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        // Negative revenue values are reported as zero, so a revenue of -1.0 gives a price of 0.
        return ecpm > 0 ? ecpm : 0;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Max C2S" + " Native Banner " + msg);
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // A created view is removed. A loaded ad is destroyed, even when no view was created,
        // before the loader, and then the reference is dropped.
        if (maxNativeAdView != null) {
            // The view is detached and its reference dropped only when a root view exists.
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }
        // Destroying happens only when an ad was loaded; a loader whose load never succeeded is
        // not destroyed here.
        if (nativeAdLoader != null && loadedNativeAd != null) {
            nativeAdLoader.destroy(loadedNativeAd); // Make sure to destroy the native ad
            nativeAdLoader.destroy(); // Make sure to destroy the native ad
            loadedNativeAd = null;
        }
    }
}
