package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import core.AppContextHolder;

/**
 * Gate for starting ad requests: a task runs on the main thread once the device has a network
 * (checked again every NO_NET_RETRY_MS while it has none). A newer task under the same key
 * replaces a pending one.
 */
public class TimeTaskManager {

    private static final long NO_NET_RETRY_MS = 5000;
    private static volatile TimeTaskManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    private TimeTaskManager() {
    }

    public static TimeTaskManager getInstance() {
        if (instance == null) {
            synchronized (TimeTaskManager.class) {
                if (instance == null) {
                    instance = new TimeTaskManager();
                }
            }
        }
        return instance;
    }

    /** Runs listener.taskTimeDown() on the main thread as soon as requests may go out. */
    public void addTimeTask(final String key, final TimeTaskListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (isStopRequestWithNoNet()) {
                    handler.postDelayed(this, NO_NET_RETRY_MS);
                    return;
                }
                synchronized (pending) {
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                listener.taskTimeDown();
            }
        };
        synchronized (pending) {
            Runnable old = pending.put(key, task);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.post(task);
    }

    /** True while the device has no connected network. */
    public boolean isStopRequestWithNoNet() {
        Context ctx = AppContextHolder.getAppContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public interface TimeTaskListener {
        void taskTimeDown();
    }
}
