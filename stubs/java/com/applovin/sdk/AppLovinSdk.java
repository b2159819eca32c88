// Stand-in for the AppLovin SDK's AppLovinSdk, written for this project's tests. Initialisation
// always succeeds; its callback is posted on the main looper.
package com.applovin.sdk;

import android.content.Context;

import stubdata.NetworkData;

/** The SDK instance (one per process). */
public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private volatile boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The stand-in serves MAX and zone ads alike, so the provider changes nothing. */
    public void setMediationProvider(String provider) {
    }

    /** Marks the SDK initialised and then calls the listener on the main looper. */
    public void initializeSdk(SdkInitializationListener listener) {
        NetworkData.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The service that loads ads of AppLovin zones. */
    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Told when initialisation is done. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
