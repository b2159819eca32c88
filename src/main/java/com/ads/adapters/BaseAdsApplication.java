package com.ads.adapters;

import android.app.Application;

import common.ConfigStore;
import core.AppContextHolder;
import util.LogUtil;

/**
 * Start-up of the ads SDK and base of the platform plug-ins. The aggregate (AdsApplication) runs
 * this base start-up; plug-ins (ApplovinSdkAdapter) override initAdsSdk with their SDK's init and
 * receive their app id from PlatformSdkManager.
 */
public class BaseAdsApplication {

    /**
     * Base start-up: keeps the application context and loads the settings.
     *
     * @param userId the game's user id (plug-ins receive their SDK app id here instead)
     */
    public void initAdsSdk(Application application, String userId) {
        AppContextHolder.init(application);
        ConfigStore.getInstance();
        LogUtil.LogDByDebug("BaseAdsApplication initAdsSdk userId " + userId);
    }

    /** Platform ids this plug-in serves. */
    public int[] getPLAT_IDS() {
        return new int[0];
    }

    /** True when the plug-in's SDK must be started ahead of the splash. */
    public boolean splashInitAdvance() {
        return false;
    }

    /** Pushes the privacy flags to the SDKs; the aggregate forwards to every platform plug-in. */
    public void updatePrivacyStates() {
        PlatformSdkManager.getInstance().updatePrivacyStates();
    }
}
