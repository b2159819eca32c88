/*
 * Runs a server-to-server bid for a Mintegral interstitial. preLoadBid builds a BidRequest from
 * config ids and the SDK buyer token, returning null whenever no bid can be made. onBidResult
 * stores the result, keeps its payload and reports the price. receiveBidResult forwards the win or
 * loss using the result's win and loss URLs. startRequestAd then builds the bid handler on the UI
 * thread and loads from the stored payload, and the listener maps SDK events to base
 * notifications. The expected order is preLoadBid, onBidResult, startRequestAd, then startShowAd,
 * with mUnitid, mPayload and resultBidder carrying state between these steps.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bid.BidRequest;
import util.LogUtil;

public class MintegralS2SInterstitialAdapter extends AbstractInterstitialAdapter {
    public final static int ADPLAT_S2S_ID = 789;
    /**
     * Created by each startRequestAd on the UI thread. isLoaded and startShowAd read it, and cache
     * clear sets it to null.
     */
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;

    private String mAppid;
    private String mUnitid;
    /**
     * Stays null until onBidResult runs. While it is null, receiveBidResult skips the win/loss
     * notice.
     */
    private bid.BidResult resultBidder;
    /**
     * If this is empty, startRequestAd creates the handler but starts no load, so no load callback
     * follows.
     */
    private String mPayload;

    public MintegralS2SInterstitialAdapter(Context ctx, config.InterstitialConfig config, config.PlatDistribConfig adPlatConfig,
                           callback.AdParams adParams) {
        super(ctx, config, adPlatConfig, adParams);

    }

    @Override
    public boolean isLoaded() {
        return mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady();
    }

    @Override
    public void onBidResult(bid.BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // bidResult must be non-null because it is dereferenced right away.
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+ mPayload );
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Inters " + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (interstitialListener != null) {
            interstitialListener = null;
        }

        if (mbBidNewInterstitialHandler != null) {
            // With the handler gone, isLoaded returns false and startShowAd does nothing until the
            // next request.
            mbBidNewInterstitialHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals: appId,?,unitId
        // adIdVals holds three comma-separated fields, and only the first and third are read. For
        // example, "a,b,u" gives mAppid "a" and mUnitid "u".
        String[] adKeyArr = adPlatConfig.adIdVals.split(",");

        // Fewer than three fields, for example "a,u", returns null, which means no bid this round.
        if (adKeyArr.length < 3) {
            return null;
        }
        mAppid = adKeyArr[0];
        mUnitid = adKeyArr[2];

        // Only the unit id is checked; an empty app id still produces a request.
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not initialized, init starts with the full adIdVals string and this round
        // gives up. A later preLoadBid can bid once isInit reports true.
        if (!MintegralInitManager.getInstance().isInit() )
        {
            MintegralInitManager.getInstance()
                    .initSDK(this.ctx,adPlatConfig.adIdVals,null);
            return null;
        }

        String buyerid = BidManager.getBuyerUid(this.ctx);
        log(" preLoadBid buyerid " + buyerid);

        // Fills app and placement ids, an adz tag from platId, the buyer token as the token, and
        // the adz code and type from adzConfig.
        BidRequest bidRequest = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(helper.StringHelper.toStringValue(15))
                .setAdzTag(helper.StringHelper.toStringValue(adPlatConfig.platId)).setInstl(1).setToken(buyerid).setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        // TextUtils.equals is false for a missing key, so the floor is sent only when the custom
        // param is exactly "1". customParams itself must not be null.
        boolean needResultPrice = TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "1");
        if(needResultPrice){
            bidRequest.setS2s_return_floor_price(needResultPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String lossReason, Map<String, Object> ext) {
        // The base class always sees the outcome. The server notice below needs the URLs from a
        // stored bid result.
        super.receiveBidResult(isWinBid, price, lossReason, ext);
        if (resultBidder == null) {
            return;
        }
        //通知服务器报价结果
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), price, lossReason);
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log( " 广告开始");
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return false;
        }

        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The listener is attached before loading so that the load callbacks reach it.
                mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(MintegralS2SInterstitialAdapter.this.ctx, "", mUnitid);
                mbBidNewInterstitialHandler.setInterstitialVideoListener(interstitialListener);
                if (!TextUtils.isEmpty(mPayload)) {
                    if (mbBidNewInterstitialHandler != null) {
                        mbBidNewInterstitialHandler.loadFromBid(mPayload);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing requires isBidReady, so a show request before the load completes, or
                // after a cache clear, does nothing.
                if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                    mbBidNewInterstitialHandler.showFromBid();
                }
            }
        });
    }

    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess 请求成功" + ids);
            // A success callback is trusted only if the handler also reports ready; otherwise it
            // is reported as a failure. The request id is used as the creative id.
            if ( mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                String creativeId = mbBidNewInterstitialHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }

        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
            log("id: " + ids + "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log("onLoadCampaignSuccess:" + ids);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: " + ids + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("id: " + ids + " onShowFail 展示失败" + errorMsg);
            // The callback gives only a message, so the code is 0. Close follows so that the
            // failed show ends the ad.
            notifyShowAdError(0, errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            // Only logs; the close notification comes from onAdClose.
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + ids);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log(" onVideoComplete 视频播放完成" + ids);
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log(" ==onEndcardShow==" + ids);
        }
    };
}
