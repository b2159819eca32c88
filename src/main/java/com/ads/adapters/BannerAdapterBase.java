package com.ads.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import callback.AdRequestParams;
import config.BannerAdConfig;
import config.PlatDistribConfig;

/**
 * Base of the banner adapters; their events go to the controller's AdRequestParams. A banner
 * request survives its timeout (the listener hears "requestTimeOut" and the ad may still load);
 * a deadline of the same length afterwards ends it.
 */
public abstract class BannerAdapterBase extends BaseAdAdapter {

    /** The banner container the adapter's view goes into (and is removed from on clear). */
    protected ViewGroup rootView;
    private final AdRequestParams bannerListener;

    public BannerAdapterBase(ViewGroup rootView, Context ctx, BannerAdConfig config, PlatDistribConfig adPlatConfig, AdRequestParams adRequestParams) {
        super(ctx, config, adPlatConfig);
        this.rootView = rootView;
        this.bannerListener = adRequestParams;
    }

    /** Puts the banner view into the controller's banner root view, replacing what is there. */
    public void addAdView(View view) {
        addAdView(view, null);
    }

    public void addAdView(View view, ViewGroup.LayoutParams params) {
        View root = bannerListener.getBannerRootView();
        if (root instanceof ViewGroup) {
            rootView = (ViewGroup) root;
        }
        if (rootView == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rootView.removeAllViews();
        if (params == null) {
            rootView.addView(view);
        } else {
            rootView.addView(view, params);
        }
    }

    @Override
    boolean keepRequestAfterTimeOut() {
        return true;
    }

    @Override
    void routeDeadLineTimeOut() {
        bannerListener.onReceiveAdFailDeadLineTimeOut(this);
    }

    @Override
    void routeLoaded() {
        bannerListener.onReceiveAdSuccess(this);
    }

    @Override
    void routeFailed(String msg) {
        bannerListener.onReceiveAdFailed(this, msg);
    }

    @Override
    void routeBidPrice() {
        bannerListener.onBidPrice(this);
    }

    @Override
    void routeShow() {
        bannerListener.onShowAd(this);
    }

    @Override
    void routeClick() {
        bannerListener.onClickAd(this);
    }

    @Override
    void routeClose() {
        bannerListener.onCloseAd(this);
    }
}
