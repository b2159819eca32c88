/*
 * Registers four platform ids and initializes the ads SDK through VungleInitManager. Privacy
 * states are pushed only once that manager reports it is initialized.
 */
package com.ads.adapters;

import android.app.Application;

public class ApplovinSdkAdapter extends BaseAdsApplication {

    public static final int[] PLAT_IDS = {111, 790, 195, 196};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        VungleInitManager.getInstance().initSDK(application,appId,null);
    }

    @Override
    public void updatePrivacyStates() {
        // Skipped before init so that privacy updates never reach an SDK that has not started.
        if(VungleInitManager.getInstance().isInit()){
            VungleInitManager.getInstance().updatePrivacyStates();
        }
    }


    @Override
    public boolean splashInitAdvance() {
        return true;
    }
}
