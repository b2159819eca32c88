/*
 * Routes each adapter event to the single HotSplashListener given at construction, passing the
 * adapter itself so the listener can tell which adapter loaded, failed, bid, showed, was clicked
 * or closed.
 */
package com.ads.adapters;

import android.content.Context;
import android.view.ViewGroup;

import callback.HotSplashListener;
import config.AdzConfig;
import config.PlatDistribConfig;

/**
 * Base of the hot-splash adapters (app-open ad on resume); their events go to the controller's
 * HotSplashListener.
 */
public abstract class BaseSplashAdapter extends BaseAdAdapter {

    /**
     * Set once in the constructor and called unchecked by every route method, so it must be
     * non-null.
     */
    private final HotSplashListener hotSplashListener;

    public BaseSplashAdapter(ViewGroup container, Context ctx, AdzConfig config, PlatDistribConfig adPlatConfig, HotSplashListener listener) {
        super(ctx, config, adPlatConfig);
        this.hotSplashListener = listener;
    }

    @Override
    void routeLoaded() {
        hotSplashListener.onReceiveAdSuccess(this);
    }

    @Override
    void routeFailed(String msg) {
        // The failure message is forwarded unchanged to the listener.
        hotSplashListener.onReceiveAdFailed(this, msg);
    }

    @Override
    void routeBidPrice() {
        hotSplashListener.onBidPrice(this);
    }

    @Override
    void routeShow() {
        hotSplashListener.onShowAd(this);
    }

    @Override
    void routeClick() {
        hotSplashListener.onClickAd(this);
    }

    @Override
    void routeClose() {
        hotSplashListener.onCloseAd(this);
    }
}
