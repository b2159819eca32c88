// Stand-in for the Unity Ads SDK's IUnityAdsLoadListener, written for this project's tests.
package com.unity3d.ads;

/** Result of a placement load. */
public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
