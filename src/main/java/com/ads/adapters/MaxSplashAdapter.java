/*
 * Loads an AppLovin MAX app-open ad as a splash and reports its price, revenue and creative id.
 * startRequestAd checks the Activity and placement id, reports child bid requests when bidding,
 * and calls loadAd, which replaces any earlier MaxAppOpenAd and attaches the shared listeners. On
 * load, maxAdListener resolves the child placement and VirIds and stores the revenue. In bidding
 * mode it reports a price and waits for the caller to show the ad. In waterfall mode it reports
 * success and shows the ad at once. The revenue listener reports prices right away and posts
 * revenue data two seconds later, reading the creativeId that the review listener has set by then.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

import callback.SplashAdCallback;
import helper.StringHelper;
import config.AdzConfig;
import config.PlatDistribConfig;
import config.VirIdsConfig;
import bidding.BiddingReporter;
import utils.AdPlatformRegistry;
import util.LogUtil;
import util.CommonUtil;
import utils.RevenueReporter;
import utils.RevenueReporter.AdRevenueBean;

/**
 * applovin splash工具主动请求
 */
public class MaxSplashAdapter extends AbstractSplashAdapter {
    private String mPid;
    private MaxAppOpenAd mMaxAppOpenAd;
    private static final String TAG = "------" + "Max" + " Splash ";
    /**
     * Resolved on each load from the network name and placement; startShowAd saves the bidding
     * price under this id.
     */
    private String childPlacementId;

    private static final String NETWORK_NAME = "AppLovin";
    private static final String NETWORK_NAME_EXCHANGE = "APPLOVIN_EXCHANGE";


    public final static int ADPLAT_ID = 760;
    public final static int ADPLAT_C2S_ID = 859;
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Looked up from childPlacementId on each load; null means no VirIds entry, which turns off
     * bidding reports for mediated networks.
     */
    private VirIdsConfig mVirIds = null;

    private double ecpm = 0;

    //广告点击/打开/关闭回调
    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // After a timeout, late load results are dropped so the caller is not notified twice.
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            String networkName = "";

            if (ad.getNetworkName() != null) {
                networkName = ad.getNetworkName();
            }
            log("mSplashLoadName: " + networkName);

            childPlacementId = AdPlatformRegistry.getInstance().getMaxBiddingReportPid(networkName, ad.getNetworkPlacement(), adzConfig, mPid);
            mVirIds = AdPlatformRegistry.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
            ecpm = ad.getRevenue();
            // In bidding mode only the price is reported and showing is left to the caller. In
            // waterfall mode the ad is shown as soon as it loads.
            if (isBidding()) {
                setBidPlatformId(networkName);
                notifyPriceSuccess(ecpm);
            } else {
                setWFPlatformId(networkName);
                notifyRequestAdSuccess();
                startShowAd();
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadFailed: " + "errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            // Bidding requests were already reported through reportChildBidRequest, so only
            // waterfall failures report the request here.
            if (!isBidding()) {
                reportRequestAd();//上报请求
            }
            notifyRequestAdFail(error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            //广告成功展示时调用此函数
            log("onAdDisplayed: ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            //广告从视图中消失时调用此函数
            log("onAdHidden: ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            //广告被点击时调用此函数
            log("onAdClicked: ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            //如果广告播放失败调用此函数
            log("onAdLoadFailed: " + "errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            // A failed display is also reported as a close, so the splash flow ends even when
            // nothing was shown.
            notifyShowAdError(error.getCode(), error.getMessage());
            notifyCloseAd();
        }
    };

    private void setBidPlatformId(String networkName) {
        // Java picks the default branch only when neither case matches, even though it is written
        // first. Mediated third-party networks therefore go there and turn off data reporting, and
        // bid reporting stays on only when their VirIds entry has bidding set to 1.
        switch (networkName) {
            default:// 针对bidding
                canReportData = false;
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }
                if(mVirIds.bidding == 1) {// 只开启了自己的bidding的才进行上报
                    canReportBidding = true;
                }else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
            case NETWORK_NAME:
                canReportData = true;
                break;
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
        }
    }

    private void setWFPlatformId(String networkName) {
        switch (networkName) {
            // Waterfall results from mediated third-party networks report nothing. The two
            // AppLovin names report the request and its outcome, and the exchange name also adds
            // the extra report parameters.
            default:
                canReportData = false;
                break;
            case NETWORK_NAME:
                canReportData = true;
                reportRequestAd();
                reportRequest();
                break;
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                reportRequest();
                break;
        }
    }

    public MaxSplashAdapter(ViewGroup viewGroup, Context context, AdzConfig adzConfig, PlatDistribConfig adPlatConfig, SplashAdCallback callback) {
        super(viewGroup, context, adzConfig, adPlatConfig, callback);
    }

    @Override
    public boolean isCacheRequest() {
        // Splash ads are requested at display time and never served from a cache.
        return false;
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 1) return false;
        mPid = split[0];

        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // The creative id is cleared so a value from an earlier ad cannot be attached to this
        // request's revenue report.
        setCreativeId("");
        if (isBidding()) {//竞价上报
            reportChildBidRequest();
        }
        loadAd();
        return true;
    }

    private void loadAd() {
        ecpm = 0;
        // The earlier instance is destroyed before it is replaced, so two app-open ads never stay
        // alive with the same listeners.
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
        }
        mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);
        mMaxAppOpenAd.setListener(maxAdListener);
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        mMaxAppOpenAd.loadAd();
    }

    /**
     * 判断广告资源是否加载好了
     */
    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }


    public void reportChildBidRequest() {
        // Each configured child entry whose bidding flag is 1 gets its own bid-request report,
        // sent before the MAX load starts; a null or empty list reports nothing.
        List<VirIds> maxPlatVirIds = adPlatConfig.admobPlatVirIds;
        if (maxPlatVirIds != null && !maxPlatVirIds.isEmpty()) {
            for (VirIds virIds : maxPlatVirIds) {
                if (virIds.getBidding() == 1) {
                    //上报bid请求信息
                    reportBidPriceRequest(virIds.getPlatformId(), virIds.getAdzPlat(), virIds.getVirId(), 3, adPlatConfig.platId);
                }
            }
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        // The price is saved before the UI-thread post, so it is recorded even if the ad is no
        // longer ready when the runnable runs.
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        // Only logs; the isTimeOut checks in the load callbacks ignore results that arrive
        // afterward.
        log("requestTimeOut");
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
    }


    private void log(String msg) {
        if (isBidding()) {
            LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Max C2S" + " Splash " + msg);
        } else {
            LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
        }
    }

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            log("onAdRevenuePaid " + ad);
            // primaryPlat is true for the two AppLovin network names. Their prices go through
            // reportAdvPrice, while other networks report through BiddingReporter under the
            // resolved pid.
            if (ad != null) {
                String networkName = ad.getNetworkName();
                boolean primaryPlat = false;
                if (TextUtils.equals(networkName, NETWORK_NAME) || TextUtils.equals(networkName, NETWORK_NAME_EXCHANGE)) {
                    primaryPlat = true;
                }
                boolean canReportPurchase = CommonUtil.canReportPurchase(ad.getRevenue(), CommonUtil.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                String reportPid = ReportPidResolver.getReportPid(ad, adzConfig, isBidding());
                if (canReportPurchase && ad.getRevenue() > 0) {
                    // Revenue is scaled by one million before formatting, so a revenue of 0.002
                    // becomes roughly 2000.
                    String adPrice = StringHelper.formatDouble(ad.getRevenue() * 1000000);
                    if (primaryPlat) {
                        reportAdvPrice(adPrice, 1);
                    } else {
                        BiddingReporter.getInstance().reportPrice(reportPid, adPrice, mPid);
                    }
                }
                // The revenue bean is built and queued even when the purchase filter blocks the
                // price report; canReportPurchase is passed on so the reporter can act on it.
                AdRevenueBean adsRevenueBean = new AdRevenueBean(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
                adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                reportMaxValue(adsRevenueBean, primaryPlat, reportPid, canReportPurchase);

            }


        }
    };

    /**
     * 延迟2秒上报
     */
    private void reportMaxValue(final AdRevenueBean adsRevenueBean, final boolean primaryPlat, final String pid, boolean canReportPurchase) {
        // Runs on the main looper after 2000 ms. The creativeId field is read when the runnable
        // runs, not when it is posted, so an id set by onCreativeIdGenerated in between is
        // included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                if (primaryPlat) {
                    adsRevenueBean.setCreativeId(creativeId);
                } else {
                    // This local shadows the field: non-primary networks take the creative id that
                    // BiddingReporter stores for the pid, while the primary id above still comes
                    // from the field.
                    String creativeId = BiddingReporter.getInstance().getCreativeId(pid);
                    adsRevenueBean.setCreativeId(creativeId);
                }
                RevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportPurchase);
            }
        }, 2000);
    }


    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        return ecpm > 0 ? ecpm : 0;
    }


}
