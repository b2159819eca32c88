// Stand-in helper shared by the ad-network SDK stand-ins (stubs/java/com/...), written for this
// project's tests: it reads what varies (no fill, prices, revenues, bids) from
// stubs/data/networks.properties and posts SDK callbacks on the main looper.
package stubdata;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data of the ad-network stand-ins. The file is {@code <stubs.dir>/data/networks.properties}
 * (system property {@code stubs.dir}, default {@code stubs} in the working directory), read once.
 * A value is looked up as {@code <name>.<unitId>}, then {@code <name>.default}.
 */
public final class NetworkData {
    private static final String TAG = "NetworkData";
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static Properties properties;

    private NetworkData() {
    }

    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            File file = new File(System.getProperty("stubs.dir", "stubs"), "data/networks.properties");
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + file.getAbsolutePath() + ": " + e);
            }
        }
        return properties;
    }

    /** The value of {@code name.unitId}, else of {@code name.default}, else null. */
    public static String value(String name, String unitId) {
        String v = properties().getProperty(name + "." + unitId);
        return v != null ? v.trim() : properties().getProperty(name + ".default");
    }

    /** {@link #value} as a number; 0 when absent. */
    public static double number(String name, String unitId) {
        String v = value(name, unitId);
        return TextUtils.isEmpty(v) ? 0 : Double.parseDouble(v.trim());
    }

    /** A load of this unit fills: the id is not empty and the data has no {@code nofill.<unitId>=true}. */
    public static boolean fills(String unitId) {
        return !TextUtils.isEmpty(unitId) && !Boolean.parseBoolean(value("nofill", unitId));
    }

    /** A fresh id (creative, request or bid token ids) such as {@code prefix-7}. */
    public static String nextId(String prefix) {
        return prefix + "-" + SEQUENCE.incrementAndGet();
    }

    /** Runs the callback later on the main looper, as the SDKs deliver theirs. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
