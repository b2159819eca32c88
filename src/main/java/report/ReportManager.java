package report;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.ConfigStore;
import util.LogUtil;

/**
 * The one report sender of the SDK: builds report URLs on the report server of the settings and
 * sends them as GET requests on a background thread, ignoring the answer.
 */
public class ReportManager {

    private static final String TAG = "ReportManager";
    private static final int TIMEOUT_MS = 10000;
    private static volatile ReportManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "report-sender");
        t.setDaemon(true);
        return t;
    });

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds {@code <REPORT_SERVER>?k1=v1&k2=v2...} with URL-encoded keys and values (null as "").
     */
    public String getParam(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder(ConfigStore.getInstance().getString("REPORT_SERVER", ""));
        sb.append('?');
        if (map != null) {
            boolean first = true;
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * Sends the URL as a GET off the main thread; the answer and any failure are only logged.
     */
    public void reportSever(final String url) {
        executor.execute(() -> send(url));
    }

    private void send(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // the answer is not used
                }
                in.close();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "report not sent: " + url + " " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
