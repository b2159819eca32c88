/*
 * Wraps an AppLovin MAX MaxAdView as a banner adapter. startRequestAd checks the pid, the activity
 * and the SDK state, then builds the view with its review, ad and revenue listeners, sizes it
 * adaptively and loads it with auto refresh stopped. onAdLoaded records the network, revenue and
 * matching virtual ids, then fills extraReportParameter and the canReport flags through
 * setBidPlatformId or setWFPlatformId, depending on isBidding, before signalling success. Revenue
 * goes through reportAdsRevenue as soon as onAdRevenuePaid fires, except for the network in
 * ZMaticooNetWorkName, which waits until both the revenue and display callbacks have arrived, in
 * either order.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import bidding.BiddingReporter;
import screen.DisplayUtils;
import helper.StringHelper;
import config.BannerAdConfig;
import config.PlatDistribConfig;
import config.VirIdsConfig;
import constant.NetworkNames;
import gson.config.bean.local.VirIds;
import callback.AdRequestParams;
import utils.AdPlatformRegistry;
import util.CommonUtil;
import util.LogUtil;
import utils.RevenueReporter;
import utils.RevenueReporter.AdRevenueBean;

import java.util.HashMap;
import java.util.List;

/**
 * desc   : AppLovin Max Banner
 */
public class AppLovinMaxBannerAdapter extends BannerAdapterBase {
    /**
     * 聚合平台id
     */
    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    private static final String NETWORKNAME = "AppLovin";
    private static final String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    /**
     * Created anew by each startRequestAd and set to null by onFinishClearCache, so callbacks and
     * the show path check it for null before use.
     */
    private MaxAdView bannerAdView;
    /**
     * Reset to false per request; whichever of onAdLoaded or onAdLoadFailed arrives first sets it,
     * and later load callbacks of that request are ignored.
     */
    private boolean isLoadBack;//是否已回调加载结果
    /**
     * max 的 渠道 pid
     */
    private String mPid;
    /*C2S 数据*/
    private VirIdsConfig mVirIds = null;
    /**
     * Revenue of the loaded ad, reset to 0 at each request start; getSDKPrice exposes it only when
     * positive.
     */
    private double ecpm = 0;
    /**
     * Report pid resolved from the loaded network and its placement; it selects mVirIds and keys
     * the bidding price saved in startShowAd.
     */
    private String childPlacementId;
    /**
     * Keeps its previous value when the SDK gives a null network name; showBannerView uses it to
     * pick the bottom margin.
     */
    private String mBannerLoadName = "";
    /**
     * Banner height in pixels, computed in startRequestAd and reused by showBannerView so the
     * layout matches the requested adaptive size.
     */
    private int mBannerHeight;
    private String adNetWorkName = "";
    /**
     * Latest ad passed to onAdRevenuePaid; reportJhAdvPrice does nothing while it is null.
     */
    private MaxAd maxRevenueAd = null;
    /**
     * Revenue from the network with this name is held back until the display callback; every other
     * network is reported immediately.
     */
    private String ZMaticooNetWorkName = "ZMaticoo";

    //上报需要额外用到的参数
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public AppLovinMaxBannerAdapter(ViewGroup viewGroup, Context context, BannerAdConfig bannerAdConfig, PlatDistribConfig platDistribConfig, AdRequestParams adRequestParams) {
        super(viewGroup, context, bannerAdConfig, platDistribConfig, adRequestParams);
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void reportJhAdvPrice() {
        log("reportJhAdvPrice isSdkRevenueCallback " + isSdkRevenueCallback() + " isSdkShowCallback " + isSdkShowCallback() + " maxRevenueAd " + maxRevenueAd);
        // Runs only after onAdRevenuePaid has stored an ad; clearing the flag next turns a second
        // call for the same revenue event into a no-op.
        if (!isSdkRevenueCallback() || maxRevenueAd == null) {
            return;
        }
        setSdkRevenueCallback(false);
        // Only the held-back network is reported here, because onAdRevenuePaid already reported
        // every other network directly.
        if (TextUtils.equals(maxRevenueAd.getNetworkName(), ZMaticooNetWorkName)) {
            reportAdsRevenue(maxRevenueAd);
        }
    }

    private void reportAdsRevenue(MaxAd maxAd) {
        // The ecpm callback is sent before any filter, so it fires even when the price report
        // below is blocked.
        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
        // Max 所有广告都统一上报， 聚合只上报 AppLovin
        String networkNameOfAd = maxAd.getNetworkName();
        boolean canReport = CommonUtil.canReportPurchase(maxAd.getRevenue(), CommonUtil.getAdzPlatByName(networkNameOfAd), adzConfig.priceFilterMap);
        boolean isAppLovinSdkAds = TextUtils.equals(networkNameOfAd, NETWORKNAME) || TextUtils.equals(networkNameOfAd, NETWORKNAME_EXCHANGE);
        // c2s pid
        String c2sPid = ReportPidResolver.getReportPid(maxAd, adzConfig, isBidding());
        // The price goes out only when the filter allows it, revenue is positive and, for the
        // held-back network, the display callback has already fired.
        if (canReport && (maxAd.getRevenue() > 0d) && (isSdkShowCallback() || !TextUtils.equals(ZMaticooNetWorkName, networkNameOfAd))) {
            // Revenue times one million, e.g. 0.0025 becomes 2500 before formatting.
            String ecpmMicros = StringHelper.formatDouble(maxAd.getRevenue() * 1000000);
            // MAX's own and exchange demand go through the adapter price report; other networks go
            // to the bidding reporter keyed by the c2s pid, with mPid alongside.
            if (isAppLovinSdkAds) {
                reportAdvPrice(ecpmMicros, 1);
            } else {
                //非 appLovin sdk广告，走c2s bidding 上报
                BiddingReporter.getInstance().reportPrice(c2sPid, ecpmMicros, mPid);
            }

            // The union price report runs for both channels.
            reportUnionAdvPrice(ecpmMicros);
        }

        // The revenue event is built even when the filter blocked the price report; canReport
        // travels with it to the reporter.
        AdRevenueBean adsRevenueBean = new AdRevenueBean(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkNameOfAd);
        //是否是无效收益
        adsRevenueBean.setInvalidRevenue(!isSdkShowCallback());
        adsRevenueBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
        // 上报收益
        reportMaxValue(adsRevenueBean, isAppLovinSdkAds, c2sPid, canReport);
    }

    /**
     * 上报 max 收益
     */
    private void reportMaxValue(AdRevenueBean adsRevenueBean, boolean isAppLovinSdkAds, String c2sPid, boolean canReportPurchase) {
        // The creative id is read when the runnable runs on the main thread two seconds later, so
        // an id delivered in the meantime is the one attached.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                if (isAppLovinSdkAds) {
                    //如果是聚合上报平台，那么取的是广告声明中 拿到的creativeId
                    adsRevenueBean.setCreativeId(creativeId);
                } else {
                    //c2s 广告,直接读取c2s的创意id
                    adsRevenueBean.setCreativeId(BiddingReporter.getInstance().getCreativeId(c2sPid));
                }
                RevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportPurchase);
            }
        }, 2000L);
    }


    @Override
    public String getAdNetworkName() {
        // Stays empty until a load with positive revenue sets it in onAdLoaded.
        return adNetWorkName;
    }

    private void log(String msg) {
        String prefix;
        // Waterfall lines include hashCode so logs of several adapter instances can be told apart.
        if (isBidding()) {
            prefix = adPlatConfig.platId + "------Max C2S Banner ";
        } else {
            prefix = adPlatConfig.platId + "------Max Banner " + hashCode() + " ";
        }
        LogUtil.LogDByDebug(prefix + msg);
    }

    /**
     * c2s 子平台上报
     */
    public void reportChildBidRequest() {
        // Sends one bid request report per configured virtual id whose bidding flag is 1; called
        // from startRequestAd before loadAd, and a null or empty list sends nothing.
        List<VirIds> childBidIds = adPlatConfig.admobPlatVirIds;
        if (childBidIds != null && !childBidIds.isEmpty()) {
            for (VirIds ids : childBidIds) {
                if (ids.getBidding() == 1) {
                    reportBidPriceRequest(ids.getPlatformId(), ids.getAdzPlat(), ids.getVirId(), 3, adPlatConfig.platId);
                }
            }
        }
    }

    /**
     * applovin max c2s 状态，上报平台id
     */
    private void setBidPlatformId(String networkName) {
        // Called only from onAdLoaded in bidding mode. MAX's own demand keeps default reporting,
        // the exchange is tagged as a sub platform under this adapter's platId, and any other
        // network is tagged with its mVirIds entry.
        switch (networkName) {
            case NETWORKNAME:
                //使用广告聚合，不走子平台上报逻辑
                canReportData = true;
                break;
            case NETWORKNAME_EXCHANGE:
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
                break;
            default:
                canReportData = false;
                // No virtual id matched the child placement, so nothing identifies this network
                // and bidding reports are turned off.
                if (mVirIds == null) {
                    canReportBidding = false;
                } else {
                    if (mVirIds.bidding == 1) {
                        canReportBidding = true;
                    } else {
                        canReportBidding = false;
                    }
                    extraReportParameter.put("platformId", mVirIds.platformId);
                    extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                    extraReportParameter.put("adIdVals", mVirIds.virId);
                    extraReportParameter.put("isSubPlat", 3);
                    extraReportParameter.put("pPlatId", adPlatConfig.platId);
                }
                break;
        }
    }

    /**
     * 遍历 ID回传
     */
    private void setWFPlatformId(String networkName) {
        // Waterfall counterpart: only MAX's own demand and the exchange allow data reporting and
        // send the request report here; any other network is left with canReportData false.
        switch (networkName) {
            case NETWORKNAME:
                //使用广告聚合，不走子平台上报逻辑
                canReportData = true;
                reportRequestAd();
                break;
            case NETWORKNAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            default:
                canReportData = false;

                break;
        }
    }

    @Override
    public double getSDKPrice() {
        double bidEcpm = ecpm;
        // Zero or negative ecpm gives 0.
        if (bidEcpm > 0) {
            return bidEcpm;
        }
        return 0;
    }

    @Override
    public boolean startRequestAd() {
        // Only the first comma-separated value is used as the MAX unit id. An input made only of
        // commas gives an empty array, and an empty input gives one empty element, which the
        // isEmpty check rejects.
        String[] pidArr = adPlatConfig.adIdVals.split(",");
        if (pidArr.length < 1) {
            return false;
        }
        mPid = pidArr[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx is cast to Activity here and below, so this adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        // When the SDK is not ready, initialization is started and this request returns false
        // instead of waiting for it.
        if (!MaxSdkManager.getInstance().isInit()) {
            MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }


        // Per-request state is reset before the new view exists, so values from a previous load do
        // not reach this request's callbacks or price.
        setCreativeId("");
        isLoadBack = false;
        ecpm = 0;
        adNetWorkName = "";
        bannerAdView = new MaxAdView(mPid, (Activity) ctx);
        // The creative id stored here is what reportMaxValue later attaches to MAX's own revenue
        // events.
        bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String pCreativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + pCreativeId);
                setCreativeId(pCreativeId);
            }
        });
        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                log(" Banner onAdLoaded : ");
                // Ignores callbacks after clear-cache and any repeat load, so only the first
                // result of a request is handled.
                if (bannerAdView == null || isLoadBack) {
                    return;
                }
                isLoadBack = true;
                if (ad.getNetworkName() != null) {
                    mBannerLoadName = ad.getNetworkName();
                }
                log(" Banner Loaded name : " + mBannerLoadName + " pid " + ad.getNetworkPlacement());
                // The resolved child placement is used both to look up virtual ids here and as the
                // bidding price key in startShowAd.
                childPlacementId = AdPlatformRegistry.getInstance().getMaxBiddingReportPid(mBannerLoadName, ad.getNetworkPlacement(), adzConfig, mPid);
                /*c2s 判断名称 + pid*/
                mVirIds = AdPlatformRegistry.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                ecpm = ad.getRevenue();
                // adNetWorkName is set only for a positive revenue. Otherwise it stays "".
                if (ecpm > 0) {
                    reportFilledValueEvent(mBannerLoadName, childPlacementId, ad.getRevenue());
                    adNetWorkName = mBannerLoadName;
                }
                // Bidding passes the ad's revenue into the success notification; waterfall signals
                // success without a price.
                if (isBidding()) {
                    setBidPlatformId(mBannerLoadName);
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                } else {
                    setWFPlatformId(mBannerLoadName);
                    notifyRequestAdSuccess();
                }

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                log(" Banner onAdLoadFailed code: " + maxError.getCode() + " msg: " + maxError.getMessage());
                if (isLoadBack) {
                    return;
                }
                isLoadBack = true;
                // Waterfall sends its request report on failure here; on success setWFPlatformId
                // sends it only for MAX's own demand or the exchange.
                if (!isBidding()) {
                    reportRequestAd();
                }

                notifyRequestAdFail(maxError.getCode() + "");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" Banner onAdDisplayed : ");
                // The flag is set before reportJhAdvPrice because reportAdsRevenue reads it both
                // to allow the held-back price and to mark revenue valid.
                setSdkShowCallback(true);
                reportJhAdvPrice();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" Banner onAdHidden : ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" Banner onAdClicked : ");
                notifyClickAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(" Banner onAdDisplayFailed : ");
                notifyShowAdError(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                log(" Banner onAdExpanded : ");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                log(" Banner onAdCollapsed : ");
            }
        });
        bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                log("onAdRevenuePaid " + ad);
                // Flag and ad are stored before the branch so that a later onAdDisplayed can
                // report them through reportJhAdvPrice.
                setSdkRevenueCallback(true);
                maxRevenueAd = ad;
                /**
                 * 缓存c2s回调之后立刻中转价格
                 */
                if (ad != null) {
                    if (TextUtils.equals(ad.getNetworkName(), ZMaticooNetWorkName)) {
                        //如果是zmaticoo 返回的场景更复杂，所以不是立刻中转，而是在show之后再上报
                        if (isSdkShowCallback()) {
                            reportJhAdvPrice();
                        }
                    } else{//缓存的c2s 直接上报价格和新事件
                        log("缓存平台非Zmaticoo 直接上报价格新事件");
                        // Reported at once; if the display has not happened yet, the event is
                        // marked as invalid revenue.
                        reportAdsRevenue(ad);
                    }
                }
            }
        });



        //自适应
        int heightDp;
        // Portrait sizes against the activity width; landscape uses a 360 dp width, matching the
        // width showBannerView gives the view.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            heightDp = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
        } else {
            heightDp = MaxAdFormat.BANNER.getAdaptiveSize(360, ctx).getHeight();
        }
        mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, heightDp);
        bannerAdView.setExtraParameter("adaptive_banner", "true");


        AmazonSdkManager.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);
        // Request reports go out before loadAd, so they precede any load callback.
        if (isBidding()) {
            reportChildBidRequest();
            //聚合c2s 上报策略
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }

        // Auto refresh is stopped before loading, so the view keeps this ad until the next
        // startRequestAd.
        stopBannerRefresh();
        if (bannerAdView == null) {
            return false;
        }
        bannerAdView.loadAd();

        setRotaRequestTime();
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        /**
         * c2s 上报
         */
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });
    }


    @Override
    public void onFinishClearCache() {
        // Detaches the view, then clears its listener before destroy so no late callback reaches
        // this adapter; nulling the field makes pending show work skip it.
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }
        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
            bannerAdView = null;
        }
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private void showBannerView() {
        /*自适应*/
        RelativeLayout.LayoutParams params;
        // Height is the one computed for this request; landscape width is 360 dp, centred
        // horizontally.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(ctx, 360), mBannerHeight);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (NetworkNames.GOOGLE_ADMOB.equalsIgnoreCase(mBannerLoadName) || NetworkNames.GOOGLE_AD_MANAGER.equalsIgnoreCase(mBannerLoadName)) {
            params.bottomMargin = CommonUtil.getAdmobBannerBottomMargin();
        }

        // The view may have been cleared between startShowAd and this UI task.
        if (bannerAdView == null) {
            return;
        }
        addAdView(bannerAdView, params);
        notifyShowAd();
    }

    // 关闭自动刷新
    private void stopBannerRefresh() {
        if (bannerAdView != null) {
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bannerAdView.stopAutoRefresh();
        }
    }

}
