package tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;
import java.util.HashMap;

import core.AppContextHolder;

/**
 * Device and user facts that go into the ad reports.
 */
public class DeviceInfo {

    /** Total device memory in MB (0 when unknown). */
    public static int getDevMemory() {
        Context ctx = AppContextHolder.getAppContext();
        if (ctx == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / (1024 * 1024));
    }

    /** Day of the week, Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** True on the calendar day the app was first installed. */
    public static boolean isNewUser() {
        Context ctx = AppContextHolder.getAppContext();
        if (ctx == null) {
            return false;
        }
        long installed;
        try {
            installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(installed);
        Calendar now = Calendar.getInstance();
        return first.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Adds where the request comes from: the app's package ("api_source") and the OS API level ("api_level"). */
    public static void putApiSourceMessage(HashMap<String, Object> map) {
        Context ctx = AppContextHolder.getAppContext();
        map.put("api_source", ctx == null ? "" : ctx.getPackageName());
        map.put("api_level", Build.VERSION.SDK_INT);
    }
}
