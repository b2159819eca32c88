package com.ads.adapters;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import core.AppContextHolder;
import util.UserAgeInfo;

import static com.ads.adapters.CoreTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A14: the game's start of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * A14: the base start keeps the application context, then the Vungle plug-in starts Vungle
     * with the app id of the settings; updatePrivacyStates reaches Vungle only once it runs.
     */
    @Test
    public void sdkStartStartsThePlatformPlugins() throws Exception {
        freshVungleSdk();
        Application app = RuntimeEnvironment.getApplication();
        AdsApplication sdk = new AdsApplication();

        sdk.initAdsSdk(app, "user-a14");
        assertSame(app, AppContextHolder.getAppContext());
        VungleInitManager vungle = VungleInitManager.getInstance();
        assertEquals("test-vungle-app", vungle.FIRSTID);
        sdk.updatePrivacyStates();
        assertTrue(vungleLog().isEmpty());

        idle();
        assertTrue(vungle.isInit());
        sdk.updatePrivacyStates();
        List<ShadowLog.LogItem> log = vungleLog();
        assertFalse(log.isEmpty());
        assertEquals("COPPA " + UserAgeInfo.isAgeRestrictedUser(), log.get(log.size() - 1).msg);
    }

    /** The Vungle SDK as at the app's start: other tests of this JVM may have started it already. */
    private static void freshVungleSdk() throws Exception {
        Field instance = VungleInitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What the Vungle stand-in was told (its privacy settings log under "Vungle"). */
    private static List<ShadowLog.LogItem> vungleLog() {
        return ShadowLog.getLogsForTag("Vungle");
    }
}
