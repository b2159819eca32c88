/*
 * Lazily creates one shared instance. initPlatforSDK starts the Five SDK with FIRSTID unless it is
 * already initialised, then reports success or failure from a second isInitialized check.
 */
package com.ads.adapters;

import android.content.Context;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

/**
 * Singleton that initialises the Five SDK with the app id the adapter passes as first id.
 */
public class FiveAdInitManager extends BaseSdkInitManager {
    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile FiveAdInitManager instance;

    private FiveAdInitManager() {
        TAG = "FiveAdInitManager ";
    }

    public static FiveAdInitManager getInstance() {
        if (instance == null) {
            synchronized (FiveAdInitManager.class) {
                if (instance == null) {
                    instance = new FiveAdInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        if (!FiveAd.isInitialized()) {
            // Five initialises synchronously.
            FiveAd.initialize(ctx.getApplicationContext(), new FiveAdConfig(FIRSTID));
        }
        // Checked again because initialize returns no result; an SDK that is still not initialised
        // is reported as a failure with a fixed message.
        if (FiveAd.isInitialized()) {
            OnInitSuccess("");
        } else {
            initErrorMsg = "FiveAd not initialised";
            OnInitFaile(initErrorMsg);
        }
    }
}
