/*
 * Runs the base ad SDK setup with the user ID first, then has PlatformSdkManager initialise its
 * platform SDK for the same application.
 */
package com.ads.adapters;

import android.app.Application;

public class AdsApplication extends BaseAdsApplication {
    private static String TAG = "AdvApiApp";

    @Override
    public void initAdsSdk(Application application,String userId) {
        super.initAdsSdk(application,userId);
        PlatformSdkManager.getInstance().initPlatforSDK(application);

    }

}
