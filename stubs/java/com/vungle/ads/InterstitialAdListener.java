// Stand-in for the Vungle SDK's InterstitialAdListener, written for this project's tests.
package com.vungle.ads;

/** Events of an interstitial (main thread). */
public interface InterstitialAdListener {
    void onAdLoaded(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError error);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdClicked(BaseAd baseAd);

    void onAdFailedToPlay(BaseAd baseAd, VungleError error);

    void onAdLeftApplication(BaseAd baseAd);
}
