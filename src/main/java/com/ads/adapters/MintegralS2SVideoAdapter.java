/*
 * Adapts the Mintegral bidding rewarded video SDK to the same server-to-server bidding flow.
 * preLoadBid builds the bid request, and onBidResult stores the payload and reports the price.
 * receiveBidResult forwards the win or loss URLs. startRequestAd creates and loads the handler on
 * the UI thread, and startShowAd shows it. The listener maps SDK events to the base class's notify
 * calls and reports the reward when the video completes.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdConfig3;
import config.PlatDistribConfig;
import helper.StringHelper;
import callback.VideoAdListener;
import util.LogUtil;

public class MintegralS2SVideoAdapter extends AdapterBase {
    // 联盟ID
    public final static int ADPLAT_S2S_ID = 789;

    private String mAppid;
    private String mUnitid;
    /**
     * Filled by onBidResult; startRequestAd loads only a non-empty payload.
     */
    private String mPayload;
    private BidResult resultBidder;

    /**
     * Recreated by each startRequestAd; onFinishClearCache detaches its listener and nulls it.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler;

    // 视频回调监听
    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        /**
         * onVideoLoadSuccess 视屏下载成功
         * @param mBridgeIds
         */
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // Success is reported only if the handler still exists and confirms a ready bid;
            // otherwise the load counts as failed.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                String requestId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = "+errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // A failed show is also reported as a close, so the caller sees the ad end either way.
            notifyShowAdError(0, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Completion and reward are reported together when the video finishes, not when the
            // user closes the ad.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }
    };

    public MintegralS2SVideoAdapter(Context context, AdConfig3 adzConfig, PlatDistribConfig platDistribConfig, VideoAdListener listener) {
        super(context, adzConfig, platDistribConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // bidResult must be non-null, as it is read without a check.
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
        if (mMTGRewardVideoHandler != null) {
            // Detaches the listener and then drops the handler, so isLoaded returns false
            // afterwards.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Entry 0 of the comma-separated adIdVals is the app ID and entry 2 the unit ID; fewer
        // than three entries, as in "a,b", means no bid.
        String keys[] = adPlatConfig.adIdVals.split(",");
        if (keys.length < 3) {
            return null;
        }
        mAppid = keys[0];
        mUnitid = keys[2];
        // ctx must be an Activity for the cast; an empty unit ID or a finishing Activity gives no
        // bid.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // An uninitialised SDK only starts initialisation here and yields no bid this round.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerUid);
        // Instl 0 marks the request as non-interstitial, unlike the interstitial adapter's 1;
        // platform ID 15 is fixed.
        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringHelper.toStringValue(15))
                .setAdzTag(StringHelper.toStringValue(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerUid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // A floor price in USD goes out only when the custom parameter is exactly "1".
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
        // No stored bid result means no URLs to report, so only the base handling runs.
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
        // A timed-out request ends the adapter through finish().
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Handler creation and loading run on the UI thread; true only means that work was queued,
        // and the result comes through mRewardVideoListener.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                // An empty payload skips loading, so no load callback arrives.
                if (!TextUtils.isEmpty(mPayload) && mMTGRewardVideoHandler != null) {
                    mMTGRewardVideoHandler.loadFromBid(mPayload);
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
                // A show is attempted only when the bid is ready; otherwise nothing happens.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

}
