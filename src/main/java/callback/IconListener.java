/*
 * Carries each event of an icon adapter to its controller, passing the adapter so the controller
 * knows which one spoke.
 */
package callback;

import com.ads.adapters.IconAdapter;

/**
 * Icon adapter to controller events.
 */
public interface IconListener {

    void onReceiveAdSuccess(IconAdapter adapter);

    void onReceiveAdFailed(IconAdapter adapter, String error);

    void onBidPrice(IconAdapter adapter);

    void onShowAd(IconAdapter adapter);

    void onClickAd(IconAdapter adapter);

    void onCloseAd(IconAdapter adapter);
}
