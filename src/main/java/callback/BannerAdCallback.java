package callback;

/**
 * The game's callbacks of the banner controller.
 */
public interface BannerAdCallback {

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
