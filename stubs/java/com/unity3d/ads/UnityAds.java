// Stand-in for the Unity Ads SDK's UnityAds, written for this project's tests. Init always
// succeeds; a placement fills unless stubs/data/networks.properties says nofill.<placementId>=true;
// a show of a loaded placement starts and completes. Every callback is posted on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import stubdata.NetworkData;

/** The Unity Ads entry point. */
public final class UnityAds {
    /** Placements loaded and not shown yet. */
    private static final Set<String> LOADED = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        NetworkData.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    /** Loads a placement: onUnityAdsAdLoaded, or onUnityAdsFailedToLoad with NO_FILL. */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        NetworkData.post(() -> {
            if (NetworkData.fills(placementId)) {
                synchronized (LOADED) {
                    LOADED.add(placementId);
                }
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for " + placementId);
            }
        });
    }

    /** Shows a loaded placement once: start, then (next message) complete; else NOT_READY. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        boolean loaded;
        synchronized (LOADED) {
            loaded = LOADED.remove(placementId);
        }
        NetworkData.post(() -> {
            if (!loaded) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            NetworkData.post(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
        });
    }

    /** Why initialisation failed (the stand-in's never fails). */
    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
