// Stand-in for the Five SDK's FiveAdInterstitialEventListener, written for this project's tests.
package com.five_corp.ad;

/** Events of a shown interstitial (main thread). */
public interface FiveAdInterstitialEventListener {
    void onClick(FiveAdInterstitial ad);

    void onFullScreenClose(FiveAdInterstitial ad);

    void onFullScreenOpen(FiveAdInterstitial ad);

    void onImpression(FiveAdInterstitial ad);

    void onPause(FiveAdInterstitial ad);

    void onPlay(FiveAdInterstitial ad);

    void onViewError(FiveAdInterstitial ad, FiveAdErrorCode errorCode);

    void onViewThrough(FiveAdInterstitial ad);
}
