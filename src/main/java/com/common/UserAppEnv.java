package com.common;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * The app env that non-SDK app types route the native bridge through. It inherits the native
 * methods of com.common.common.UserAppEnv, bound by the game library that initStaticLibrary loads.
 */
public class UserAppEnv extends com.common.common.UserAppEnv {

    private static UserAppEnv appEnv;

    public static synchronized UserAppEnv getAppEnv() {
        if (appEnv == null) {
            appEnv = new UserAppEnv();
        }
        return appEnv;
    }

    /** The main context kept by initStaticLibrary. */
    public static Context getAppMain() {
        return appContext;
    }

    /** Keeps the main context and loads the game engine's native library (libgame). */
    public static void initStaticLibrary(Context mainCtx) {
        appContext = mainCtx;
        System.loadLibrary("game");
    }

    public static AssetManager getAssetManager() {
        return appContext.getAssets();
    }
}
