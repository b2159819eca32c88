package util;

import android.util.Log;

/**
 * Debug logging of the SDK, written to android.util.Log.
 */
public class LogUtil {

    private static final String TAG_DEBUG = "AdsDebug";
    private static final String TAG_BIDDING = "AdsBidding";

    /** Debug line of the ad controllers and adapters. */
    public static void LogDByDebug(String msg) {
        Log.d(TAG_DEBUG, String.valueOf(msg));
    }

    /** Debug line of the bidding rounds. */
    public static void LogDByBiddingDebug(String msg) {
        Log.d(TAG_BIDDING, String.valueOf(msg));
    }

    /** Debug line under the caller's tag. */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Info line under the caller's tag. */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
