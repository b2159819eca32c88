package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's privacy state as the consent tool (IAB TCF v2) stores it in the app's default
 * SharedPreferences: IABTCF_gdprApplies and IABTCF_PurposeConsents.
 */
public class PrivacyInfo {

    private static volatile PrivacyInfo instance;

    private PrivacyInfo() {
    }

    public static PrivacyInfo getInstance() {
        if (instance == null) {
            synchronized (PrivacyInfo.class) {
                if (instance == null) {
                    instance = new PrivacyInfo();
                }
            }
        }
        return instance;
    }

    /** True when the GDPR applies to the user (IABTCF_gdprApplies is 1). */
    public boolean isLocationEea(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return prefs(ctx).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * Personalised ads are allowed outside the EEA, and inside it when the user consented to
     * purposes 1 (store/access information), 3 and 4 (personalised ads profile and selection).
     */
    public boolean isAllowPersonalAds(Context ctx) {
        if (!isLocationEea(ctx)) {
            return true;
        }
        String consents = prefs(ctx).getString("IABTCF_PurposeConsents", "");
        return consents.length() >= 4 && consents.charAt(0) == '1'
                && consents.charAt(2) == '1' && consents.charAt(3) == '1';
    }

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
