/*
 * AdapterBase calls one method per event, passing itself.
 */
package callback;

import com.ads.adapters.AdapterBase;

/**
 * Rewarded-video adapter to controller events.
 */
public interface VideoAdListener {

    void onVideoAdLoaded(AdapterBase adapter);

    void onVideoAdFailedToLoad(AdapterBase adapter, String error);

    void onBidPrice(AdapterBase adapter);

    void onVideoStarted(AdapterBase adapter);

    void onVideoAdClicked(AdapterBase adapter);

    void onVideoCompleted(AdapterBase adapter);

    void onVideoRewarded(AdapterBase adapter, String reward);

    /**
     * Not called for the close that follows a show timeout, because notifyShowTimeOut already sent
     * a close.
     */
    void onVideoAdClosed(AdapterBase adapter);
}
