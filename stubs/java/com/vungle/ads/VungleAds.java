// Stand-in for the Vungle SDK's VungleAds, written for this project's tests. Init always
// succeeds; its callback is posted on the main looper.
package com.vungle.ads;

import android.content.Context;

import stubdata.NetworkData;

/** The Vungle entry point. */
public final class VungleAds {
    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        NetworkData.post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }
}
