/*
 * Wraps the Mintegral bidding interstitial video SDK as a server-to-server bidding adapter.
 * preLoadBid builds a bid request from the configured ID list, and onBidResult keeps the returned
 * payload and reports the price. receiveBidResult passes the win or loss URLs on. startRequestAd
 * then creates a handler on the UI thread and loads it from that payload, and startShowAd shows
 * it. The listener turns SDK callbacks into the base class's notify calls, sharing the handler
 * field and the show flag with these methods.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdConfig3;
import config.PlatDistribConfig;
import helper.StringHelper;
import callback.VideoAdListener;
import util.LogUtil;

public class MintegralS2SInterstitialVideoAdapter extends AdapterBase {
    // 联盟ID
    public final static int ADPLAT_S2S_ID = 240;

    private String mAppid;
    private String mUnitid;
    /**
     * Bid payload saved by onBidResult; startRequestAd loads the ad only when it is non-empty, so
     * a request made before any bid result loads nothing.
     */
    private String mPayload;
    private BidResult resultBidder;
    /**
     * True only between onAdShow and the next show attempt or show failure, and onAdClose checks
     * it before reporting completion and reward; it is volatile so that writes from UI-thread
     * runnables and from SDK callbacks are seen by each other.
     */
    private volatile boolean canReportVideoComplete = false;

    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;

    // 视频回调监听
    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
        @Override
        public void onLoadCampaignSuccess(MBridgeIds mbridgeIds) {
            log("onLoadCampaignSuccess:" + mbridgeIds);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            // A load callback alone is not taken as success: success is reported only when the
            // handler still exists and says a bid is ready, and otherwise the load is reported as
            // failed.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String requestId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + requestId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            // Completion and reward are reported here on close, while onVideoComplete only logs.
            // Example: the show fails, the flag resets to false, and this close reports only the
            // closing.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + errorMsg);
            // Clearing the flag keeps a later close from reporting a reward for an ad that never
            // showed.
            canReportVideoComplete = false;
            notifyShowAdError(0, errorMsg);
        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete" + mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }
    };

    public MintegralS2SInterstitialVideoAdapter(Context context, AdConfig3 adzConfig, PlatDistribConfig platDistribConfig, VideoAdListener listener) {
        super(context, adzConfig, platDistribConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Inters To Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // bidResult is read without a null check, so it must be non-null; the payload kept here is
        // what startRequestAd loads later.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Both references are dropped, so isLoaded returns false afterwards and startShowAd shows
        // nothing.
        if (interstitialListener != null) {
            interstitialListener = null;
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is a comma-separated list: entry 0 is the app ID and entry 2 the unit ID, and
        // entry 1 is not read here. For "a,b,c" the unit ID is c, while "a,b" returns null.
        String keys[] = adPlatConfig.adIdVals.split(",");
        if (keys.length < 3) {
            return null;
        }
        mAppid = keys[0];
        mUnitid = keys[2];
        // ctx is cast to Activity, so it must be one; an empty unit ID or a finishing Activity
        // gives no bid.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // While the SDK is not initialised, this call only starts initialisation and returns null,
        // so no bid goes out this round.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerUid);
        // Instl 1 marks the request as interstitial, the platform ID is the fixed value 15, and
        // the adz tag carries this config's platId.
        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringHelper.toStringValue(15))
                .setAdzTag(StringHelper.toStringValue(adPlatConfig.platId))
                .setInstl(1)
                .setToken(buyerUid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The USD floor price is sent only when the custom parameter is exactly "1"; a missing
        // value compares unequal, so no floor is set.
        boolean s2sReturnFloorPrice = TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "1");
        if (s2sReturnFloorPrice) {
            bidRequest.setS2s_return_floor_price(s2sReturnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String lossReason, Map<String, Object> extFields) {
        super.receiveBidResult(isWin, winnerPrice, lossReason, extFields);
        // With no stored bid result there are no win or loss URLs, so only the base handling runs.
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        notifyDisplayWinner(isWin, nurl, lurl, winnerPrice, lossReason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The handler is built and loaded on the UI thread; the true returned here only means that
        // work was queued, and the load outcome arrives later through interstitialListener.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
                // With an empty payload nothing is loaded, so no load callback follows.
                if (!TextUtils.isEmpty(mPayload) && mbBidInterstitialVideoHandler != null) {
                    mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                }
            }
        });
        return true;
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
                // Cleared before each show so that only an onAdShow from this show lets onAdClose
                // report completion.
                canReportVideoComplete = false;
                // If the bid is not ready, the call shows nothing and no listener callback
                // follows.
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });
    }
}
