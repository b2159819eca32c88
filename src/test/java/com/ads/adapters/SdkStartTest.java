package com.ads.adapters;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.applovin.sdk.AppLovinSdk;

import java.util.List;

import core.AppContextHolder;
import util.UserAgeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Game.idle;

/** The game's start of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * The base start keeps the application context, then the AppLovin SDK (for the app-open
     * splash) and the Vungle plug-in start, Vungle with the app id of the settings;
     * updatePrivacyStates reaches Vungle only once it runs.
     */
    @Test
    public void sdkStartStartsThePlatformPlugins() {
        Application app = RuntimeEnvironment.getApplication();
        AdsApplication sdk = new AdsApplication();

        sdk.initAdsSdk(app, "player-1");
        assertSame(app, AppContextHolder.getAppContext());
        VungleInitManager vungle = VungleInitManager.getInstance();
        assertEquals("test-vungle-app", vungle.FIRSTID);
        sdk.updatePrivacyStates();
        assertTrue(vungleLog().isEmpty());

        idle();
        assertTrue(AppLovinSdk.getInstance(app).isInitialized());
        assertTrue(vungle.isInit());
        sdk.updatePrivacyStates();
        List<ShadowLog.LogItem> log = vungleLog();
        assertFalse(log.isEmpty());
        assertEquals("COPPA " + UserAgeInfo.isAgeRestrictedUser(), log.get(log.size() - 1).msg);
    }

    /** What the Vungle stand-in was told (its privacy settings log under "Vungle"). */
    private static List<ShadowLog.LogItem> vungleLog() {
        return ShadowLog.getLogsForTag("Vungle");
    }
}
