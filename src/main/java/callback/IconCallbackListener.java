package callback;

/**
 * The game's callbacks of the icon controller.
 */
public interface IconCallbackListener {

    void onReceiveAdSuccess();

    void onShowAd();

    /** Nothing could be shown. */
    void onShowAdError(String error);

    void onClickAd();

    void onCloseAd();
}
