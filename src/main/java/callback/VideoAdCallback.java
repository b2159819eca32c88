package callback;

/**
 * The game's callbacks of a rewarded-video controller.
 */
public interface VideoAdCallback {

    void onVideoAdLoaded();

    void onVideoAdFailedToLoad(String error);

    void onVideoStarted();

    void onVideoAdClick();

    void onVideoCompleted();

    void onVideoRewarded(String reward);

    void onVideoAdClosed();
}
