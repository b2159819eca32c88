/*
 * AbstractInterstitialAdapter calls one method per event, passing itself so the controller can
 * tell its adapters apart.
 */
package callback;

import com.ads.adapters.AbstractInterstitialAdapter;

/**
 * Interstitial adapter to controller events.
 */
public interface AdParams {

    void onReceiveAdSuccess(AbstractInterstitialAdapter adapter);

    /**
     * Also reached on a request timeout, with "requestTimeOut".
     */
    void onReceiveAdFailed(AbstractInterstitialAdapter adapter, String error);

    void onBidPrice(AbstractInterstitialAdapter adapter);

    void onShowAd(AbstractInterstitialAdapter adapter);

    void onClickAd(AbstractInterstitialAdapter adapter);

    void onCloseAd(AbstractInterstitialAdapter adapter);
}
