/*
 * Lazily creates one shared instance. initPlatforSDK starts Unity Ads with FIRSTID as game id and
 * test mode off. Completion goes to OnInitSuccess; failure goes to OnInitFaile with the error
 * enum, and its message is kept in initErrorMsg.
 */
package com.ads.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Singleton that initialises Unity Ads with the game id the adapters pass as first id.
 */
public class UnitySdkManager extends BaseSdkInitManager {
    private static volatile UnitySdkManager instance;

    private UnitySdkManager() {
        TAG = "UnitySdkManager ";
    }

    public static UnitySdkManager getInstance() {
        if (instance == null) {
            synchronized (UnitySdkManager.class) {
                if (instance == null) {
                    instance = new UnitySdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        // No already-initialised check comes before this call, so each initPlatforSDK initialises
        // again; the false argument turns test mode off.
        UnityAds.initialize(ctx.getApplicationContext(), FIRSTID, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                initErrorMsg = message;
                // The error enum, not the message text, is what reaches OnInitFaile.
                OnInitFaile(error);
            }
        });
    }
}
