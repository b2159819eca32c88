// Stand-in for the Unity Ads SDK's IUnityAdsInitializationListener, written for this project's tests.
package com.unity3d.ads;

/** Result of the init. */
public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
