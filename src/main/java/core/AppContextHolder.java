package core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.common.common.AppType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.ConfigStore;
import util.LogUtil;

/**
 * Holds the application context and the app's facts (type, version, channel, ids) for the code
 * that runs outside an Activity.
 */
public class AppContextHolder {

    private static final String TAG = "COM-AppContextHolder";
    private static final String CRASH_DIR = "crash";

    private static Context appContext;
    private static AppType appType = AppType.SDK;
    private static String dbtId;

    /** Keeps the application context; called once at start-up. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The kind of build this app is; SDK unless the host set another type. */
    public static AppType getAppType() {
        return appType;
    }

    public static void setAppType(AppType type) {
        appType = type;
    }

    /** The dbtId that a non-SDK host handed over. */
    public static String getDbtId() {
        return dbtId;
    }

    public static void setDbtId(String id) {
        dbtId = id;
    }

    /** versionName of the installed package, "" when unknown. */
    public static String getAppVersion(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The distribution channel from the settings (CHANNEL). */
    public static String getChannel() {
        return ConfigStore.getInstance().getString("CHANNEL", "");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The device id: the hardware serial when useHardwareId is set and the app may read it,
     * otherwise the Android id ("" when there is none).
     */
    public static String getDeviceId(boolean useHardwareId) {
        if (useHardwareId) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // not allowed: fall back to the Android id
            }
        }
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void log(String text) {
        LogUtil.d(TAG, text);
    }

    /** Writes the stack trace to files/crash/crash-TIME.log of the app. */
    public static void logCrash(String stacktrace) {
        File dir = new File(appContext.getFilesDir(), CRASH_DIR);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        try (Writer w = new FileWriter(file)) {
            w.write(stacktrace);
        } catch (IOException e) {
            LogUtil.d(TAG, "crash log not written: " + e);
        }
    }

    /** Short toast on the calling thread, which must have a Looper. */
    public static void showHint(Context ctx, String text) {
        Toast.makeText(ctx != null ? ctx : appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast, long when isLong; a thread without a Looper (such as a crashing worker) posts it to
     * the main thread.
     */
    public static void showMessage(Context ctx, final String text, boolean isLong) {
        final Context c = ctx != null ? ctx : appContext;
        final int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() != null) {
            Toast.makeText(c, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, text, duration).show());
        }
    }
}
