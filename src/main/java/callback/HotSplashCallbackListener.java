package callback;

/**
 * The game's callbacks of the hot-splash controller; onCloseAd also means that no splash will be shown.
 */
public interface HotSplashCallbackListener {

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
