// Stand-in for the Vungle SDK's VunglePrivacySettings, written for this project's tests. The
// flags only go to the log (tag "Vungle"): the stand-in serves no personalised ads.
package com.vungle.ads;

import android.util.Log;

/** Consent and child-directed flags. */
public final class VunglePrivacySettings {
    private static final String TAG = "Vungle";

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.i(TAG, "GDPR consent " + optIn + " " + consentMessageVersion);
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        Log.i(TAG, "COPPA " + isUserCoppa);
    }
}
