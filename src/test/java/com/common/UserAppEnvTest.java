/*
 * Checks where the helper calls of com.common.common.UserAppEnv land, going by the class name each
 * engine answer begins with. With app type SDK it is that class itself; with GAME it is
 * com.common.UserAppEnv, whose getAppEnv both classes return. The app type is global in
 * AppContextHolder, so each test sets it first and the @After step puts SDK back for the next
 * test.
 */
package com.common;

import android.app.Application;

import com.common.common.AppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The native bridge, answered by the engine stand-in libgame (stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class UserAppEnvTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final com.common.common.UserAppEnv bridge = new com.common.common.UserAppEnv();

    @Before
    public void loadEngine() {
        // Runs before each test, so both tests use the engine set up with the Robolectric
        // application that getAppMain is expected to return.
        com.common.common.UserAppEnv.initStaticLibrary(app);
    }

    @After
    public void sdkBuild() {
        AppContextHolder.setAppType(AppType.SDK);
    }

    @Test
    public void sdkBuild_callsTheEngineOnThisInstance() {
        AppContextHolder.setAppType(AppType.SDK);
        assertSame(app, com.common.common.UserAppEnv.getAppMain());
        assertSame(app.getAssets(), com.common.common.UserAppEnv.getAssetManager());

        assertEquals("com.common.common.UserAppEnv login(module=ads, data={\"a\":1}, delay=30)",
                bridge.sendAndRecvByClientHelper("ads", "{\"a\":1}", "login", 30));
        assertEquals(Boolean.TRUE, bridge.sendDataByClientHelper("ads", "x", "push", 0));
        assertEquals("com.common.common.UserAppEnv level(7)", bridge.jniCallHelper("level", 7));
    }

    @Test
    public void otherAppTypes_callTheEngineThroughTheAppEnv() {
        AppContextHolder.setAppType(AppType.GAME);
        assertSame(com.common.UserAppEnv.getAppEnv(), com.common.common.UserAppEnv.getAppEnv());

        assertEquals("com.common.UserAppEnv login(module=ads, data=d, delay=5)",
                bridge.sendAndRecvByClientHelper("ads", "d", "login", 5));
        // The empty data here is expected to give FALSE, where "x" in the other test gives TRUE.
        assertEquals(Boolean.FALSE, bridge.sendDataByClientHelper("ads", "", "push", 0));
        assertEquals("com.common.UserAppEnv level(null)", bridge.jniCallHelper("level", null));
    }
}
