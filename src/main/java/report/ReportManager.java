package report;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.ConfigStore;
import http.RequestBuilder;

/**
 * The one report sender of the SDK: builds report URLs on the report server of the settings and
 * sends them as GET requests on a background thread, ignoring the answer.
 */
public class ReportManager {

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
     * Sends the URL as a GET off the main thread; the answer is ignored, a failure only logged.
     */
    public void reportSever(final String url) {
        executor.execute(() -> send(url));
    }

    private void send(String url) {
        RequestBuilder request = new RequestBuilder();
        request.setTimeout(TIMEOUT_MS);
        request.get(url, null);
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
