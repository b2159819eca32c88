package com.ads.adapters;

import android.content.Context;
import android.view.ViewGroup;

import callback.SplashAdCallback;
import config.AdzConfig;
import config.PlatDistribConfig;

/**
 * Base of the cold-splash adapters; their events go to the splash controller's SplashAdCallback.
 * In waterfall mode the adapters show the splash themselves once it loaded; in bidding mode they
 * only give their price (notifyPriceSuccess) and the controller decides.
 */
public abstract class AbstractSplashAdapter extends BaseAdAdapter {

    private final SplashAdCallback splashCallback;

    public AbstractSplashAdapter(ViewGroup container, Context ctx, AdzConfig config, PlatDistribConfig adPlatConfig, SplashAdCallback callback) {
        super(ctx, config, adPlatConfig);
        this.splashCallback = callback;
    }

    /** Bidding: the splash loaded with this price; the callback hears onBidPrice, nothing is shown. */
    public void notifyPriceSuccess(double price) {
        deliverBidLoad(price);
    }

    /** Reports the splash request of a fill by the mediation's own network. */
    public void reportRequest() {
        sendReport("splashRequest", null);
    }

    @Override
    void routeLoaded() {
        splashCallback.onReceiveAdSuccess(this);
    }

    @Override
    void routeFailed(String msg) {
        splashCallback.onReceiveAdFailed(this, msg);
    }

    @Override
    void routeBidPrice() {
        splashCallback.onBidPrice(this);
    }

    @Override
    void routeShow() {
        splashCallback.onShowAd(this);
    }

    @Override
    void routeClick() {
        splashCallback.onClickAd(this);
    }

    @Override
    void routeClose() {
        splashCallback.onCloseAd(this);
    }
}
