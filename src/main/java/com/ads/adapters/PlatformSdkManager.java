package com.ads.adapters;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import common.ConfigStore;
import util.LogUtil;

/**
 * Starts the platform plug-ins, each with the app id that the settings give for its platforms
 * (key APP_ID_<platId>; the first of its platform ids that has one). The AppLovin SDK and the
 * plug-ins that must start ahead of the splash start first; a plug-in without an app id is not
 * started.
 */
public class PlatformSdkManager {
    private static volatile PlatformSdkManager instance;

    private final List<BaseAdsApplication> plugins = new ArrayList<>();

    private PlatformSdkManager() {
        plugins.add(new ApplovinSdkAdapter());
    }

    public static PlatformSdkManager getInstance() {
        if (instance == null) {
            synchronized (PlatformSdkManager.class) {
                if (instance == null) {
                    instance = new PlatformSdkManager();
                }
            }
        }
        return instance;
    }

    public void initPlatforSDK(Application application) {
        // The app-open splash shows only once the AppLovin SDK is initialised, and a game shows
        // its splash before any MAX request could start it.
        MaxSdkManager.getInstance().getApplovinSdk(application).setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(application, "", null);
        for (BaseAdsApplication plugin : plugins) {
            if (plugin.splashInitAdvance()) {
                startPlugin(plugin, application);
            }
        }
        for (BaseAdsApplication plugin : plugins) {
            if (!plugin.splashInitAdvance()) {
                startPlugin(plugin, application);
            }
        }
    }

    private void startPlugin(BaseAdsApplication plugin, Application application) {
        String appId = getAppId(plugin.getPLAT_IDS());
        if (TextUtils.isEmpty(appId)) {
            log("no app id for " + plugin.getClass().getSimpleName());
            return;
        }
        log("start " + plugin.getClass().getSimpleName() + " app id " + appId);
        plugin.initAdsSdk(application, appId);
    }

    private String getAppId(int[] platIds) {
        for (int platId : platIds) {
            String appId = ConfigStore.getInstance().getString("APP_ID_" + platId, "");
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            }
        }
        return "";
    }

    /** Forwards to every plug-in; each pushes its flags once its SDK is initialised. */
    public void updatePrivacyStates() {
        for (BaseAdsApplication plugin : plugins) {
            plugin.updatePrivacyStates();
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug("PlatformSdkManager " + msg);
    }
}
