// Stand-in for the Unity Ads SDK's BannerErrorInfo, written for this project's tests.
package com.unity3d.services.banners;

/** Why a banner did not load. */
public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
