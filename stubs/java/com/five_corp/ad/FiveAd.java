// Stand-in for the Five SDK's FiveAd, written for this project's tests. Initialisation is
// synchronous and always succeeds.
package com.five_corp.ad;

import android.content.Context;

/** The Five entry point. */
public final class FiveAd {
    private static volatile boolean initialized;

    private FiveAd() {
    }

    public static void initialize(Context context, FiveAdConfig config) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
