/*
 * Wraps an AppLovin MAX app-open ad as a hot splash adapter. startRequestAd checks the context,
 * takes the first configured pid, clears old report data and initializes the SDK; only a
 * successful init reaches loadAd, which builds a fresh MaxAppOpenAd and attaches the listeners.
 * The load callback resolves the child placement and virtual IDs, records revenue as ecpm, and
 * then takes the bidding or waterfall branch, which fills extraReportParameter and the report
 * flags before notifying success. The revenue listener reports prices and schedules a delayed
 * revenue report. startShowAd saves the bidding price and shows the ad only if it is ready.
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

public class MaxHotSplashAdapter extends BaseSplashAdapter {

    private static final String TAG = "------Max HotSplash ";
    private static final String NETWORK_NAME = "AppLovin";
    private static final String NETWORK_NAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    /**
     * Rebuilt on every loadAd, which destroys the previous instance first, so at most one ad
     * object is live.
     */
    private MaxAppOpenAd mMaxAppOpenAd;
    private String mPid;
    private config.VirIdsConfig mVirIds = null;
    /**
     * Revenue of the last loaded ad. It is reset to 0 in loadAd and exposed through getSDKPrice.
     */
    private double ecpm = 0;
    private String adNetWorkName = "";

    /**
     * Set in onAdLoaded and read by startShowAd for saveBiddingPrice. It stays null if no ad has
     * loaded yet.
     */
    private String childPlacementId;

    public MaxHotSplashAdapter(ViewGroup viewGroup, Context context, config.AdzConfig adzConfig, config.PlatDistribConfig platDistribConfig, callback.HotSplashListener listener) {
        super(viewGroup, context, adzConfig, platDistribConfig, listener);
    }

    /**
     * 上报信息
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    private MaxAdListener maxAdListener = new MaxAdListener() {


        @Override
        public void onAdLoaded(MaxAd ad) {
            // Late callbacks are dropped after a timeout or once the activity is finishing, so
            // nothing is reported for a request already given up. The cast assumes ctx is an
            // Activity.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            // Defaulting to "" keeps the string switches in setBidPlatformId and setWFPlatformId
            // from ever receiving null.
            String networkName = "";
            if (ad.getNetworkName() != null) {
                networkName = ad.getNetworkName();
            }
            log("mSplashLoadName: " + networkName);
            // Maps the serving network and its placement back to a child pid. That pid is then
            // used to look up the virtual-ID config that drives the bidding report parameters.
            childPlacementId = utils.AdPlatformRegistry.getInstance().getMaxBiddingReportPid(networkName, ad.getNetworkPlacement(), adzConfig, mPid);
            mVirIds = utils.AdPlatformRegistry.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
            ecpm = ad.getRevenue();
            // adNetWorkName is set only for a positive revenue. Otherwise it keeps the empty value
            // from startRequestAd.
            if (ecpm > 0) {
                reportFilledValueEvent(networkName, childPlacementId, ad.getRevenue());
                adNetWorkName = networkName;
            }
            // Bidding passes the price to notifyRequestAdSuccess. Waterfall only signals success
            // after setWFPlatformId has decided whether to report the request.
            if (isBidding()) {
                setBidPlatformId(networkName);
                notifyRequestAdSuccess(ecpm); // c2s的回调
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(networkName);
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadFailed: errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            // Waterfall requests are counted here on failure, and on success in setWFPlatformId.
            // Bidding requests were already reported in loadAd.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed: ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden: ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked: ");
            notifyClickAd();
        }


        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("onAdLoadFailed： errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
        }
    };

    /**
     * 上报收益
     */
    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid " + ad);
            if (ad != null) {
                String adPlat = ad.getNetworkName();
                boolean isExchangePlat = false;
                // The network counts as an exchange platform when its name is either AppLovin
                // name. Its price then goes through reportAdvPrice rather than the bidding
                // reporter.
                if (TextUtils.equals(adPlat, NETWORK_NAME) || TextUtils.equals(adPlat, NETWORK_NAME_EXCHANGE)) {
                    isExchangePlat = true;
                }
                // The purchase filter checks the revenue against the price floor configured for
                // this network in adzConfig.priceFilterMap.
                boolean canReportPurchase = util.CommonUtil.canReportPurchase(ad.getRevenue(),
                        util.CommonUtil.getAdzPlatByName(adPlat), adzConfig.priceFilterMap);
                String reportPid = ReportPidResolver.getReportPid(ad, adzConfig, isBidding());
                if (canReportPurchase) {
                    if (ad.getRevenue() > 0) {
                        // Revenue is converted to micro units. For example, 0.0025 × 1,000,000
                        // gives 2500 before formatting.
                        String priceMicroValue = helper.StringHelper.formatDouble(ad.getRevenue() * 1000000);
                        if (isExchangePlat) {
                            reportAdvPrice(priceMicroValue, 1);
                        } else {
                            //上报展示pid
                            bidding.BiddingReporter.getInstance().reportPrice(reportPid, priceMicroValue, mPid);
                        }
                        reportUnionAdvPrice(priceMicroValue);
                    }
                }
              // The revenue bean is built even when canReportPurchase is false. The flag is passed
              // on so reportMaxAppPurchase can decide.
              utils.RevenueReporter.AdRevenueBean adsRevenueBean = new utils.RevenueReporter.AdRevenueBean(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, adPlat);
                adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                reportMaxValue(adsRevenueBean, isExchangePlat, reportPid, canReportPurchase);
            }
        }
    };

    /**
     * The report is posted to the main looper 2000 ms later, so it carries whatever creative IDs
     * have been stored by then.
     */
    private void reportMaxValue(utils.RevenueReporter.AdRevenueBean adsRevenueBean, boolean isExchangePlat, String reportPid, boolean canReportPurchase) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The local creativeId is declared on the next line, so this reads the adapter's
                // own creative ID, which the review listener set.
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                //交换
                String creativeId;
                // Exchange ads reuse the adapter's own creative ID. Other networks look theirs up
                // in BiddingReporter by the report pid.
                if (isExchangePlat) {
                    adsRevenueBean.setCreativeId(MaxHotSplashAdapter.this.creativeId);
                } else {
                    creativeId = bidding.BiddingReporter.getInstance().getCreativeId(reportPid);
                    adsRevenueBean.setCreativeId(creativeId);
                }
                utils.RevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportPurchase);
            }
        }, 2000);
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    /**
     * For AppLovin only canReportData is set. For the exchange, fixed platform values are added.
     * For any other network, canReportData is cleared, canReportBidding follows mVirIds.bidding ==
     * 1, and the report fields are copied from mVirIds; without mVirIds, bidding reporting is off
     * and no fields are added.
     */
    private void setBidPlatformId(String adPlat) {
        switch (adPlat) {
            case NETWORK_NAME:
                canReportData = true;
                break;
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
            default:
                canReportData = false;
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
     * Only the two AppLovin names report the request here. Any other network only clears
     * canReportData, so a successful third-party waterfall fill is not counted.
     */
    private void setWFPlatformId(String adPlat) {
        switch (adPlat) {
            case NETWORK_NAME:
                canReportData = true;
                reportRequestAd();
                break;
            case NETWORK_NAME_EXCHANGE:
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
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Clearing the map keeps parameters from a previous load out of this request's reports.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // An empty adIdVals gives [""], so mPid is "" and the isEmpty check returns false. A value
        // of "," splits to an empty array and is caught by the length check.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return false;
        }
        mPid = adIdVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        adNetWorkName = "";
        setCreativeId("");
        // When InitAtRequest is false, the request fails immediately without touching the SDK.
        if (MaxSdkManager.getInstance().InitAtRequest()) {
            MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
            // Loading starts only after init succeeds. An init failure fails the request, which
            // this method has already reported as started.
            MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkInitManager.SdkInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    log("onInitSucceed");
                    loadAd();
                }

                @Override
                public void onInitFail(Object o) {
                    notifyRequestAdFail("init fail");
                }
            });
            // true only means the request was started. The load result arrives later through
            // maxAdListener.
            return true;
        }
        return false;
    }

    private void loadAd() {
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
        // Reset so getSDKPrice never reports the previous ad's revenue while the new load is
        // pending.
        ecpm = 0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);
        mMaxAppOpenAd.setListener(maxAdListener);
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // Request events are reported before loadAd, so they come before any load callback.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        // The creative ID stored here is what reportMaxValue reads two seconds after the revenue
        // callback.
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
            }
        });
        mMaxAppOpenAd.loadAd();
        setRotaRequestTime();
    }

    @Override
    public double getSDKPrice() {
        return ecpm > 0 ? ecpm : 0.0;
    }

    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        // The price is saved before the UI-thread hop, whether or not showAd later runs.
        bidding.BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread. An ad that expired in the meantime
                // is skipped silently, and no show error is notified.
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    private void log(String msg) {
        if (isBidding())
            util.LogUtil.LogDByDebug(adPlatConfig.platId + "------Max C2S HotSplash " + msg);
        else
            util.LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Returns the live map itself, which startRequestAd clears and the load callbacks fill.
     */
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * 上报子平台C2S请求
     */
    public void reportChildBidRequest() {
        // Sends one bid-request report for each virtual ID in admobPlatVirIds whose bidding flag
        // is 1. A null or empty list reports nothing.
        List<VirIds> virIdsList = adPlatConfig.admobPlatVirIds;
        if (virIdsList != null && !virIdsList.isEmpty()) {
            for (VirIds virIds : virIdsList) {
                if (virIds.getBidding() == 1) {
                    reportBidPriceRequest(virIds.getPlatformId(), virIds.getAdzPlat(), virIds.getVirId(), 3, adPlatConfig.platId);
                }
            }
        }
    }
}
