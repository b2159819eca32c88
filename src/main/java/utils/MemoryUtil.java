package utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory state of the device.
 */
public class MemoryUtil {

    /** True when the system considers memory low (ActivityManager.MemoryInfo.lowMemory). */
    public static boolean isLowMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }
}
