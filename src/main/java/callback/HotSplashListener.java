/*
 * Carries each event of a hot-splash adapter to its controller, passing the adapter so the
 * controller knows which one spoke.
 */
package callback;

import com.ads.adapters.BaseSplashAdapter;

/**
 * Hot-splash adapter to controller events.
 */
public interface HotSplashListener {

    void onReceiveAdSuccess(BaseSplashAdapter adapter);

    void onReceiveAdFailed(BaseSplashAdapter adapter, String error);

    void onBidPrice(BaseSplashAdapter adapter);

    void onShowAd(BaseSplashAdapter adapter);

    void onClickAd(BaseSplashAdapter adapter);

    void onCloseAd(BaseSplashAdapter adapter);
}
