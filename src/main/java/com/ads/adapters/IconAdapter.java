/*
 * Turns the loaded, failed, bid-price, show, click and close routes of BaseAdAdapter into calls on
 * the IconListener given at construction, passing this adapter with each call.
 */
package com.ads.adapters;

import android.content.Context;

import callback.IconListener;
import config.IconConfig;
import config.PlatDistribConfig;

/**
 * Base of the icon adapters; their events go to the controller's IconListener.
 */
public abstract class IconAdapter extends BaseAdAdapter {

    /**
     * Set once in the constructor and used by every route method, so a null listener would throw
     * on the first event.
     */
    private final IconListener iconListener;

    public IconAdapter(Context ctx, IconConfig config, PlatDistribConfig adPlatConfig, IconListener listener) {
        super(ctx, config, adPlatConfig);
        this.iconListener = listener;
    }

    @Override
    void routeLoaded() {
        iconListener.onReceiveAdSuccess(this);
    }

    @Override
    void routeFailed(String msg) {
        iconListener.onReceiveAdFailed(this, msg);
    }

    @Override
    void routeBidPrice() {
        iconListener.onBidPrice(this);
    }

    @Override
    void routeShow() {
        iconListener.onShowAd(this);
    }

    @Override
    void routeClick() {
        iconListener.onClickAd(this);
    }

    @Override
    void routeClose() {
        iconListener.onCloseAd(this);
    }
}
