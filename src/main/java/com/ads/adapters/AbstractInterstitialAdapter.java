/*
 * Connects the request, bid and show flow of BaseAdAdapter to an interstitial controller: each
 * route method the base calls forwards to the matching AdParams method with this adapter.
 */
package com.ads.adapters;

import android.content.Context;

import callback.AdParams;
import config.InterstitialConfig;
import config.PlatDistribConfig;

/**
 * Base of the interstitial adapters; their events go to the controller's AdParams.
 */
public abstract class AbstractInterstitialAdapter extends BaseAdAdapter {

    /**
     * Must not be null: each route method calls it unchecked.
     */
    private final AdParams adParamsListener;

    public AbstractInterstitialAdapter(Context ctx, InterstitialConfig config, PlatDistribConfig adPlatConfig, AdParams adParams) {
        super(ctx, config, adPlatConfig);
        this.adParamsListener = adParams;
    }

    @Override
    void routeLoaded() {
        adParamsListener.onReceiveAdSuccess(this);
    }

    @Override
    void routeFailed(String msg) {
        adParamsListener.onReceiveAdFailed(this, msg);
    }

    /**
     * Reached from a bid load or from notifyBidPrice, after the price is stored.
     */
    @Override
    void routeBidPrice() {
        adParamsListener.onBidPrice(this);
    }

    @Override
    void routeShow() {
        adParamsListener.onShowAd(this);
    }

    @Override
    void routeClick() {
        adParamsListener.onClickAd(this);
    }

    @Override
    void routeClose() {
        adParamsListener.onCloseAd(this);
    }
}
