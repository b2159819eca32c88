/*
 * Holds one shared instance that starts the Vungle SDK for the base init manager and applies
 * privacy settings. initPlatforSDK initialises VungleAds with the application context and FIRSTID.
 * On success it sets GDPR consent for users in the EEA, and it reports the outcome through
 * OnInitSuccess or OnInitFaile. updatePrivacyStates maps the age-restricted flag to the COPPA
 * setting.
 */
package com.ads.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.AppContextHolder;
import util.PrivacyInfo;
import util.UserAgeInfo;

public class VungleInitManager extends BaseSdkInitManager {
    /**
     * volatile, so a thread that sees the instance as non-null also sees it fully constructed
     * under double-checked locking.
     */
    private static volatile VungleInitManager instance;

    private List<String> firstInitPidList = Collections
                .synchronizedList(new ArrayList<String>());

    private VungleInitManager() {
        TAG = "VungleInitManager ";
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static VungleInitManager getInstance() {
        if(instance == null) {
            synchronized (VungleInitManager.class) {
                if(instance == null) {
                    instance = new VungleInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        try {
            // The SDK is started with the application context, not ctx; ctx is used only for the
            // privacy lookups in onSuccess.
            VungleAds.init(AppContextHolder.getAppContext().getApplicationContext(), FIRSTID, new InitializationListener() {
                @Override
                public void onSuccess() {
                    boolean isLocationEea = PrivacyInfo.getInstance().isLocationEea(ctx);
                    boolean isAllowPersonalAds = PrivacyInfo.getInstance().isAllowPersonalAds(ctx);
                    // GDPR status is set only for EEA users, with consent equal to
                    // isAllowPersonalAds; outside the EEA nothing is sent.
                    if(isLocationEea) {
                        VunglePrivacySettings.setGDPRStatus(isAllowPersonalAds, "");
                    }

                    OnInitSuccess("");
                }
                @Override
                public void onError(@NonNull VungleError error) {
                    if(error != null) {
                        // The SDK message is kept in initErrorMsg before the base class is told of
                        // the failure.
                        initErrorMsg = error.getErrorMessage();
                    }
                    // 初始化失败回调
                    OnInitFaile(error);
                }
            });
        } catch (Exception e) {
            // An exception thrown by the init call is only logged, and neither success nor failure
            // is reported in that case.
            log(e.getLocalizedMessage());
        }
    }


    /***
     * 是否可以将某些用户内容视为儿童定向内容。
     * @param isSubjected true 将某些用户内容视为儿童定向内容。 false 不能将某些用户内容视为儿童定向内容。
     */
    public void setChildDirected(boolean isSubjected) {
        VunglePrivacySettings.setCOPPAStatus(isSubjected);
    }

    @Override
    public void updatePrivacyStates() {
        // An age-restricted user is flagged to Vungle as child-directed; any other user is sent
        // false.
        setChildDirected(UserAgeInfo.isAgeRestrictedUser());
    }


}
