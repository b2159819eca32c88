package com.common.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import core.AppContextHolder;

/**
 * Screen and app-lifecycle helpers of the common module.
 */
public class CommonScreenUtil {

    private static final String PREFS = "common_install";
    private static final String KEY_INSTALL_VERSION = "install_version";

    /** Screen width in pixels. */
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /** The app version this install started with: the current version, kept on the first call. */
    public static String getInstallVersion(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String version = sp.getString(KEY_INSTALL_VERSION, null);
        if (version == null) {
            version = AppContextHolder.getAppVersion(ctx);
            sp.edit().putString(KEY_INSTALL_VERSION, version).apply();
        }
        return version;
    }

    /** Before the process is killed: finishes the app's tasks so that no Activity is restored. */
    public static void onKillProcess(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
