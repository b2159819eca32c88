/*
 * Runs Mintegral banner ads through client-side bidding. preLoadBid reads the unit id from
 * adIdVals, makes sure the SDK is initialised, and asks BidManager for a bid sized to the screen
 * width and 56 dp. The bid callback stores the BidResponsed and reports the price through
 * notifyBidPrice, and receiveBidResult later sends the win or loss notice for that stored bid.
 * startRequestAd builds the MBBannerView on the UI thread and loads it from the stored bid token,
 * and startShowAd adds the loaded view to the root view. preLoadBid must therefore succeed before
 * startRequestAd, since both the unit id and the token come from it.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import core.AppContextHolder;
import bid.BidRequest;
import config.BannerAdConfig;
import config.PlatDistribConfig;
import callback.AdRequestParams;
import screen.DisplayUtils;
import util.LogUtil;

/**
 * Mintegral C2S Banner 广告实现类
 */
public class MintegralC2SBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_C2S_ID = 326;
    /**
     * Set only by preLoadBid from index 2 of adIdVals; startRequestAd initialises the view with
     * this field, not with the unit id it parses itself.
     */
    public String mUnitid;
    private MBBannerView mMBBannerView;
    /**
     * The last successful bid response, null until a bid returns both a token and a price; it
     * gates the win and loss notices and the bid-token load.
     */
    private BidResponsed responsed;

    public MintegralC2SBannerAdapter(ViewGroup rootView, Context ctx,
                                     BannerAdConfig pConfig, PlatDistribConfig platConfig, AdRequestParams adRequestParams) {
        super(rootView, ctx, pConfig, platConfig, adRequestParams);
    }

    private void log(String logInfo) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Banner " + logInfo);
    }
    /**
     * Release runs on the UI thread, also while the Activity is finishing.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the view is released here; the view field and the stored bid response are
                // left as they are.
                if (mMBBannerView != null) {
                    mMBBannerView.release();
                }
            }
        });
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String lossReason, Map<String, Object> extraMaps) {
        // The base class handles the result first; SDK notices follow only when a bid response was
        // stored, so a failed or empty bid sends nothing.
        super.receiveBidResult(isWinner, winnerPrice, lossReason, extraMaps);
        if (responsed == null) {
            return;
        }
        if (isWinner) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with bidPriceNotHighest, whatever lossReason or winnerPrice
            // hold.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Needs at least three comma-separated parts; only index 2, the unit id, is checked here,
        // while startRequestAd also requires index 0.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) return null;
        this.mUnitid = splits[2];

        if (TextUtils.isEmpty(this.mUnitid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return null;
        }

        // Without an initialised SDK no bid is made: initialisation starts with the full adIdVals
        // and null is returned, the same as for bad config.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The returned BidRequest is empty; the price arrives later and asynchronously through
        // notifyBidPrice.
        BidRequest bidRequest = new BidRequest();
        // The bid size is the screen width by 56 dp through dip2px, matching the portrait banner
        // built later; in landscape the view asks for 320 by 50 instead.
        BidManager bidManager = new BidManager(new BannerBidRequestParams("", this.mUnitid, DisplayUtils.getScreenWidth(ctx), DisplayUtils.dip2px(ctx,56)));
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onSuccessed(final BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                // A missing response, token or price is reported as a price of 0.0 and leaves
                // responsed unchanged.
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0.0);
                } else {
                    // The price string is parsed and divided by 1000, so "2500" is reported as
                    // 2.5; responsed is stored only on this path.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                }
            }

            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                // A failed bid is reported the same way as an empty one, with price 0.0.
                notifyBidPrice(0.0);
            }
        });
        bidManager.bid();
        return bidRequest;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 3) return false;
        String appId = splits[0];
        String unitid = splits[2];
        log(" unitid: " + unitid);
        // Checks the app id and unit id from this split, but the view below is initialised with
        // mUnitid from preLoadBid.
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(unitid)
                || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 1: 横屏 0: 竖屏
                int screenOrient = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext())  > DisplayUtils.getScreenHeight(AppContextHolder.getAppContext()) ? 1 : 0;
                // If the application screen is wider than it is high, the banner is landscape at
                // 320 by 50. Otherwise it takes the full screen width at 56 dp.
                mMBBannerView = new MBBannerView(ctx);
                if(screenOrient == 1) {

                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, DisplayUtils.getScreenWidth(ctx), DisplayUtils.dip2px(ctx,56)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);

                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        // Success is reported before the request id is stored as the creative id.
                        notifyRequestAdSuccess();
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:"+creativeId);
                        setCreativeId(creativeId);

                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                        log("onLoadFailed: " + s);
                        // The SDK message is only logged; the failure is reported with an empty
                        // reason.
                        notifyRequestAdFail("");
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }
                });

                // The view is loaded only from a stored bid token; without a successful bid it is
                // created and configured but never loaded, so no load callback follows.
                if (mMBBannerView != null && responsed != null) {
                    mMBBannerView.loadFromBid(responsed.getBidToken());
                }
            }
        });
        // True only means the UI-thread work was posted; the load result arrives through the
        // listener.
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
                // Adds the view only once startRequestAd has created it; before that, showing does
                // nothing.
                if (mMBBannerView != null) {
                    addAdView(mMBBannerView);
                }
            }
        });


    }
}
