package net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import common.ConfigStore;
import http.HttpResponse;
import http.RequestBuilder;

/** JSON POSTs of the pay module. */
public class HttpRequester {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts request as gson JSON to host + path off the main thread and parses the answer into
     * type. The setting PAY_SERVER, when present, takes the place of host. The callback is told on
     * the main thread.
     */
    public static <T> void post(final Object request, String host, String path, final Type type,
                                final RequestCallback<T> callback) {
        final String url = ConfigStore.getInstance().getString("PAY_SERVER", host) + path;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    RequestBuilder builder = new RequestBuilder();
                    builder.setTimeout(TIMEOUT_MS);
                    HttpResponse answer = builder.post(url, "application/json;charset=UTF-8",
                            gson.toJson(request).getBytes(StandardCharsets.UTF_8));
                    if (answer.getStatus() != HttpURLConnection.HTTP_OK) {
                        throw new IllegalStateException("HTTP " + answer.getStatus() + " from " + url);
                    }
                    final T result = gson.fromJson(answer.getBody(), type);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
