package com.ads.adapters;

import android.content.Context;

import java.util.HashMap;

import callback.VideoAdListener;
import config.AdConfig3;
import config.PlatDistribConfig;

/**
 * Base of the video adapters (rewarded video and interstitials shown as video); their events go to
 * the controller's VideoAdListener.
 */
public abstract class AdapterBase extends BaseAdAdapter {

    private final VideoAdListener videoListenerOfController;

    public AdapterBase(Context ctx, AdConfig3 config, PlatDistribConfig adPlatConfig, VideoAdListener videoAdListener) {
        super(ctx, config, adPlatConfig);
        this.videoListenerOfController = videoAdListener;
    }

    /**
     * True: the base saves the value of a waterfall impression itself at the show; adapters that
     * save it from the SDK's revenue callback return false.
     */
    public boolean isCanReportWFUserValueGroup() {
        return true;
    }

    /** Reports the value of a single impression of a waterfall fill ("user value group"). */
    public void saveUserValueGroupPrice(double price) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("price", price);
        sendReport("userValueGroup", extra);
    }

    /** Nothing to do: the controllers request again after a close themselves. */
    public void setNeedOnHiddenReLoad(boolean needOnHiddenReLoad) {
    }

    /** Success of a waterfall load whose callback may come after the request timeout: dropped then. */
    public void notifyWFRequestAdSuccessWithTimeOut() {
        if (isTimeOut) {
            return;
        }
        notifyRequestAdSuccess();
    }

    public void notifyVideoStarted() {
        onAdShown();
        if (!isBidding() && isCanReportWFUserValueGroup()) {
            saveUserValueGroupPrice(getAdPrice());
        }
        videoListenerOfController.onVideoStarted(this);
    }

    public void notifyVideoCompleted() {
        videoListenerOfController.onVideoCompleted(this);
    }

    public void notifyVideoRewarded(String reward) {
        videoListenerOfController.onVideoRewarded(this, reward);
    }

    public void notifyCloseVideoAd() {
        if (acceptClose()) {
            videoListenerOfController.onVideoAdClosed(this);
        }
    }

    @Override
    void routeLoaded() {
        videoListenerOfController.onVideoAdLoaded(this);
    }

    @Override
    void routeFailed(String msg) {
        videoListenerOfController.onVideoAdFailedToLoad(this, msg);
    }

    @Override
    void routeBidPrice() {
        videoListenerOfController.onBidPrice(this);
    }

    @Override
    void routeShow() {
        videoListenerOfController.onVideoStarted(this);
    }

    @Override
    void routeClick() {
        videoListenerOfController.onVideoAdClicked(this);
    }

    @Override
    void routeClose() {
        videoListenerOfController.onVideoAdClosed(this);
    }
}
