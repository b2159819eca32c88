package callback;

import android.view.View;

import com.ads.adapters.BannerAdapterBase;

/**
 * Banner adapter to controller events.
 */
public interface AdRequestParams {

    /** The view the banner adapters are laid out in. */
    View getBannerRootView();

    void onReceiveAdSuccess(BannerAdapterBase adapter);

    /** error is "requestTimeOut" when the request timed out (the adapter may still succeed). */
    void onReceiveAdFailed(BannerAdapterBase adapter, String error);

    /** The adapter's hard deadline passed after a request timeout. */
    void onReceiveAdFailDeadLineTimeOut(BannerAdapterBase adapter);

    void onBidPrice(BannerAdapterBase adapter);

    void onShowAd(BannerAdapterBase adapter);

    void onClickAd(BannerAdapterBase adapter);

    void onCloseAd(BannerAdapterBase adapter);
}
