/*
 * Sends one HTTP request through HttpURLConnection, using the timeout and headers set on the
 * builder. post and get both pass through open, which applies the timeout and headers. Both then
 * call read, which buffers the whole body before the connection is closed. An IOException anywhere
 * in that path becomes status -1 with a null body rather than an exception.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import util.LogUtil;

/**
 * One HTTP request over HttpURLConnection: timeout and headers, then a POST or GET. A failed
 * connection gives an HttpResponse with status -1 and a null body.
 */
public class RequestBuilder {

    private static final String TAG = "RequestBuilder";

    /**
     * Zero until setTimeout is called, which HttpURLConnection treats as no timeout.
     */
    private int timeout;
    /**
     * Insertion order is kept, and adding the same name again replaces the earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponse post(String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, null);
            conn.setRequestMethod("POST");
            // Set after open, so it overrides any builder header of the same name.
            conn.setRequestProperty("Content-Type", contentType);
            // Required before getOutputStream, or no request body can be written.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // The output stream is already closed, so the full body has been sent before the
            // response is read.
            return read(conn);
        } catch (IOException e) {
            LogUtil.d(TAG, "POST failed: " + url + " " + e);
            return new HttpResponse(-1, null);
        } finally {
            if (conn != null) {
                // Safe after read has returned, because read has already copied the whole body
                // into memory.
                conn.disconnect();
            }
        }
    }

    /** GET with the builder's headers and the given ones (may be null). */
    public HttpResponse get(String url, Map<String, String> extraHeaders) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, extraHeaders);
            conn.setRequestMethod("GET");
            return read(conn);
        } catch (IOException e) {
            LogUtil.d(TAG, "GET failed: " + url + " " + e);
            return new HttpResponse(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, Map<String, String> extraHeaders) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (extraHeaders != null) {
            // Applied after the builder headers, so an extra header with the same name wins for
            // this request only.
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return conn;
    }

    private static HttpResponse read(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // For status 400 and above, getInputStream would throw, so the body comes from the error
        // stream. That stream can be null, which gives an empty body; for example, a bare 404
        // gives status 404 and "".
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = stream.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return new HttpResponse(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
    }
}
