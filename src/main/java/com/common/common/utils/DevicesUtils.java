/*
 * Both public methods build a new ActivityManager.MemoryInfo through memoryInfo and read one field
 * of it, so each call queries the system again.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device facts: total and available memory in bytes, from ActivityManager.MemoryInfo.
 */
public class DevicesUtils {

    public static long getTotalMemory(Context ctx) {
        return memoryInfo(ctx).totalMem;
    }

    public static long getAvailMemory(Context ctx) {
        return memoryInfo(ctx).availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo writes into the object it is given rather than returning a new one.
        am.getMemoryInfo(info);
        return info;
    }
}
