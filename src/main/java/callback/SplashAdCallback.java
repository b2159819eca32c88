/*
 * AbstractSplashAdapter calls one method per event, passing itself.
 */
package callback;

import com.ads.adapters.AbstractSplashAdapter;

/**
 * Cold-splash adapter to controller events.
 */
public interface SplashAdCallback {

    void onReceiveAdSuccess(AbstractSplashAdapter adapter);

    void onReceiveAdFailed(AbstractSplashAdapter adapter, String error);

    /**
     * In bidding mode notifyPriceSuccess ends here with the load's price; nothing is shown until
     * the controller picks.
     */
    void onBidPrice(AbstractSplashAdapter adapter);

    void onShowAd(AbstractSplashAdapter adapter);

    void onClickAd(AbstractSplashAdapter adapter);

    void onCloseAd(AbstractSplashAdapter adapter);
}
