// Stand-in for the Five SDK's FiveAdLoadListener, written for this project's tests.
package com.five_corp.ad;

/** Result of a load (main thread). */
public interface FiveAdLoadListener {
    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}
