// Stand-in for the Unity Ads SDK's UnityBannerSize, written for this project's tests.
package com.unity3d.services.banners;

/** The requested banner size (dp); the stand-in's view takes its size from its layout params. */
public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
