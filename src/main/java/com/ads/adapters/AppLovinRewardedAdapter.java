/*
 * Wraps an AppLovin MAX rewarded ad for the adapter framework. startRequestAd checks the first
 * configured id and the Activity, then starts the MAX SDK; once init succeeds, loadAd builds or
 * reuses a MaxRewardedAd, attaches review, ad and revenue listeners, and loads it. The load
 * callback records the winning network, placement and revenue into ecpm, adNetWorkName and
 * extraReportParameter, which the getters hand back to the base class. Revenue callbacks report
 * price one of two ways, depending on whether the paying network is AppLovin itself. They then
 * send a revenue record 2 seconds later, reading the creative id at that point. startShowAd shows
 * the ad on the UI thread only if it is ready.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BiddingReporter;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import helper.StringHelper;

import config.AdConfig3;
import config.PlatDistribConfig;
import config.VirIdsConfig;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

import callback.VideoAdListener;

import utils.AdPlatformRegistry;
import util.LogUtil;
import util.CommonUtil;
import utils.RevenueReporter;

public class AppLovinRewardedAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 760;
    private static final String NETWORKNAME = "AppLovin";
    private static final String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    /**
     * Created in loadAd and reused while the placement id still equals mPid. onFinishClearCache
     * detaches its listener and drops it, after which isLoaded reports false.
     */
    private MaxRewardedAd rewardedAd;
    private String mPid;

    private VirIdsConfig mVirIds = null;
    /**
     * Revenue of the loaded ad, reset to 0 at every loadAd. getSDKPrice clamps it, so a negative
     * value comes out as 0.
     */
    private double ecpm = 0.0;
    /**
     * Cleared at the start of each request and filled only by setWFPlatformId for the exchange
     * network. getExtraReportParameter returns this same map, not a copy.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Set only when a load reports positive revenue; otherwise it stays empty, as startRequestAd
     * left it.
     */
    private String adNetWorkName = ""; //adapter name
    /**
     * Bidding report placement resolved in the load callback. startShowAd saves the bidding price
     * under it, so it is null if a show comes before any load.
     */
    private String childPlacementId;

    public AppLovinRewardedAdapter(Context context, AdConfig3 adzConfig, PlatDistribConfig adPlatConfig, VideoAdListener videoAdListener) {
        super(context, adzConfig, adPlatConfig, videoAdListener);
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public double getSDKPrice() {
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public boolean isLoaded() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // The load callbacks check isTimeOut before reporting anything.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);
        // Drops the keys left by a previous exchange fill, so a later AppLovin-only fill does not
        // carry them.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated id is used: "abc,def" loads abc. An empty adIdVals gives
        // [""], which the isEmpty check catches. A value made only of commas gives an empty array
        // and returns false here.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) return false;
        final String pid = ids[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and in every callback, so the adapter needs an Activity
        // context; a finishing Activity aborts the request.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        // Resets per-request state so a failed request does not carry the previous ad's creative
        // id or network name.
        setCreativeId("");
        adNetWorkName = ""; //adapter name
        // If InitAtRequest returns false, the request fails at once without starting the SDK.
        if (!MaxSdkManager.getInstance().InitAtRequest()) return false;
        MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        // Loading happens asynchronously after init. Returning true only means the request
        // started; an init failure reaches the listener through notifyRequestAdFail.
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                // The Activity may have finished while the SDK was initialising.
                if (ctx == null || ((Activity) ctx).isFinishing()) return;
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail("init fail");
            }
        });
        return true;
    }

    private void loadAd(String pid) {
        // A new MaxRewardedAd is created on the first load or when the placement changes, and each
        // new instance is handed to AmazonSdkManager. Otherwise the existing instance is reused
        // and its listeners are replaced below.
        if (rewardedAd == null || !pid.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance(pid, (Activity) ctx);
            AmazonSdkManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        }
        mPid = pid;
        // Reset before loading so getSDKPrice returns 0 until a load reports revenue.
        ecpm = 0.0;
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                log("  onAdClicked : ");
                notifyClickAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log("  onAdDisplayFailed : ");
                notifyShowAdError(error.getCode(),error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" onAdDisplayed");
                notifyVideoStarted();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" onAdHidden");
                notifyCloseVideoAd();
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                log("onAdLoadFailed: " + error.getMessage());
                // A failure after timeout, or after the Activity is finishing, is ignored.
                // Otherwise the request is reported before the failure notice.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                reportRequestAd();
                notifyRequestAdFail(error.getMessage());
            }


            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log(" onAdLoaded");
                // Handling is posted to the main thread 200 ms later, so the timeout and Activity
                // checks are made at that time, not at callback time.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String networkName = "";
                        if (maxAd.getNetworkName() != null) {
                            networkName = maxAd.getNetworkName();
                        }
                        log(" Video Loaded name : " + networkName + " pid " + maxAd.getNetworkPlacement());
                        // Maps the MAX network name and placement to the child placement id used
                        // for bidding reports, then uses that id with mPid to look up virtual ids.
                        childPlacementId = AdPlatformRegistry.getInstance().getMaxBiddingReportPid(networkName, maxAd.getNetworkPlacement(), adzConfig, mPid);
                        mVirIds = AdPlatformRegistry.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                        ecpm = maxAd.getRevenue();
                        // Only a positive revenue is reported as a fill value and kept as the
                        // network name. With revenue 0 the ad still counts as loaded below.
                        if (ecpm>0){
                            reportFilledValueEvent(networkName,childPlacementId, maxAd.getRevenue());
                            adNetWorkName = networkName;
                        }
                        // Runs before the success notification, so canReportData and
                        // extraReportParameter are already set when it fires.
                        setWFPlatformId(networkName);
                        notifyWFRequestAdSuccessWithTimeOut();
                    }
                }, 200);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                log(" onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                log("onRewardedVideoStarted");
            }

            // Completion and reward are both reported here; onRewardedVideoCompleted only logs.
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                log(" onUserRewarded");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
        });
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                log("onAdRevenuePaid ad " + ad);
                if (ad != null) {
                    double singleShowPrice = ad.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                    // The user value group price is saved only when the adapter is not bidding.
                    if (!isBidding()){
                        saveUserValueGroupPrice(singleShowPrice);
                    }
                    AdsManager.getInstance().ecpmCallBack(AppLovinRewardedAdapter.this.adzConfig.adzType, ad.getRevenue());
                    String networkName = ad.getNetworkName();
                    // The paying network counts as primary when MAX names it AppLovin or the
                    // AppLovin exchange.
                    boolean isPrimaryPlatform = TextUtils.equals(networkName, NETWORKNAME) || TextUtils.equals(networkName, NETWORKNAME_EXCHANGE);
                    boolean canReportPurchase = CommonUtil.canReportPurchase(ad.getRevenue(), CommonUtil.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                    String reportPid = ReportPidResolver.getReportPid(ad,adzConfig,isBidding());
                    // Price is reported only when the price filter allows it and revenue is
                    // positive. Revenue is converted to micros, so 0.0025 becomes 2500 before
                    // formatting. Primary networks report through reportAdvPrice; others go
                    // through BiddingReporter under reportPid.
                    if (canReportPurchase && ad.getRevenue() > 0.0) {
                        String currencyAmountMicros = StringHelper.formatDouble(ad.getRevenue() * 1000000);
                        if (isPrimaryPlatform) {
                            reportAdvPrice(currencyAmountMicros, 1);//记录收益
                        } else {
                            BiddingReporter.getInstance().reportPrice(reportPid, currencyAmountMicros,mPid);
                        }
                        reportUnionAdvPrice(currencyAmountMicros);
                    }
                    // The revenue record is built for every paid event; canReportPurchase is
                    // passed along to the reporter rather than gating it.
                    RevenueReporter.AdRevenueBean adsRevenueBean = new RevenueReporter.AdRevenueBean(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName, 0);
                    adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                    reportMaxValue(adsRevenueBean, isPrimaryPlatform,reportPid, canReportPurchase);
                }
            }
        });
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportUnionRequest();
    }

    private void log(String msg) {
        msg = adPlatConfig.platId + "------" + "Max Video " + msg;
        LogUtil.LogDByDebug(msg);
    }

    private void reportMaxValue(RevenueReporter.AdRevenueBean rewardBean, boolean isPrimaryPlatform,String reportPid, boolean canReportPurchase){
        // Runs 2 seconds later on the main thread, so creativeId is read when the runnable
        // executes, not when the revenue event arrived.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter's own creative id is always stored as the primary id, whichever
                // network paid.
                rewardBean.setCreativeIdPrimary(creativeId);
                if (isPrimaryPlatform) {
                    rewardBean.setCreativeId(creativeId);
                } else {
                    // Non-primary networks take the creative id that BiddingReporter holds for
                    // reportPid.
                    rewardBean.setCreativeId(BiddingReporter.getInstance().getCreativeId(reportPid));
                }
                RevenueReporter.getInstance().reportMaxAppPurchase(rewardBean, canReportPurchase);
            }
        }, 2000);
    }

    /**
     * Only AppLovin and its exchange turn data reporting on and report the request. The exchange
     * also adds platformId, isSubPlat and pPlatId keys, with pPlatId set to this adapter's platId.
     * Any other name, including the empty string used for a null network name, turns canReportData
     * off.
     */
    private void setWFPlatformId(String networkName) {
        switch (networkName) {
            case NETWORKNAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            case NETWORKNAME:
                canReportData = true;
                reportRequestAd();
                break;
            default:
                canReportData = false;
        }
    }

    /**
     * Sends a bid price request report for each virtual id in admobPlatVirIds whose bidding flag
     * is 1. A null or empty list sends nothing.
     */
    public void reportChildBidRequest() {
        List<VirIds> childBidIds = adPlatConfig.admobPlatVirIds;
        if (childBidIds == null || childBidIds.isEmpty()) {
        } else {
            for (VirIds ids : childBidIds) {
                if (ids.getBidding() == 1) {
                    reportBidPriceRequest(ids.getPlatformId(), ids.getAdzPlat(), ids.getVirId(), 3,adPlatConfig.platId);
                }
            }
        }
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Saves the bidding price before showing, keyed by the child placement id from the last
        // load.
        BiddingReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread. If the ad was cleared or is not ready by then,
                // nothing is shown and no error is reported.
                if (rewardedAd == null) {
                    return;
                }
                if (rewardedAd.isReady()) {
                    rewardedAd.showAd();
                }
            }
        });
    }
}
