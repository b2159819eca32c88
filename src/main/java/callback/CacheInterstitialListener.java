package callback;

/**
 * The game's callbacks of an interstitial controller.
 */
public interface CacheInterstitialListener {

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
