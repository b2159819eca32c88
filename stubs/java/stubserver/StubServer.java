// Stand-in for the maker's servers (report, S2S/BKS auction, pay server, encrypted API) for this
// project's tests: not the real servers. One JDK HTTP server on 127.0.0.1 at the port of the setting
// REPORT_SERVER; its data comes from stubs/data/server.properties (the folder may be moved with -Dstubs.dir).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import common.ConfigStore;

public class StubServer {

    private static StubServer instance;

    private final HttpServer server;
    private final String base;
    private final Properties data = new Properties();
    private final List<String> requests = new ArrayList<>();

    private StubServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "server.properties"))) {
            data.load(in);
        }
        base = "http://127.0.0.1:" + port;
        // Answers go out at once instead of waiting for the client's delayed acknowledgement.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(URI.create(ConfigStore.getInstance().getString("REPORT_SERVER", "")).getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Every request so far: "METHOD path?query", for a POST followed by a newline and the decoded body. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = ex.getRequestHeaders().getFirst("csrf-token");
        int status = 200;
        String answer;
        try {
            if (path.equals("/report") || path.equals("/auction/win") || path.equals("/auction/loss")) {
                answer = "ok";
            } else if (path.equals("/auction/s2s") || path.equals("/auction/bks")) {
                answer = auction(body);
            } else if (path.equals("/PayServer/publish/querySubStatus.do")) {
                answer = subsStatus(body);
            } else if (key != null) {
                path = decrypt(uri.getPath().substring(1), key);
                body = decrypt(body, key);
                JsonObject echo = new JsonObject();
                echo.addProperty("path", path);
                echo.addProperty("body", body);
                answer = echo.toString();
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            status = 400;
            answer = e.toString();
        }
        String line = ex.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        synchronized (requests) {
            requests.add("POST".equals(ex.getRequestMethod()) ? line + "\n" + body : line);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One BidResult per bidder, priced by its adzTag from bid.TAG.price (absent = 0, no bid). */
    private String auction(String body) {
        JsonArray results = new JsonArray();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            String tag = e.getAsJsonObject().get("adzTag").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("platformId", tag);
            r.addProperty("price", Double.parseDouble(data.getProperty("bid." + tag + ".price", "0")));
            r.addProperty("payLoad", data.getProperty("bid." + tag + ".payload", ""));
            r.addProperty("nurl", base + "/auction/win?adzTag=" + tag);
            r.addProperty("lurl", base + "/auction/loss?adzTag=" + tag);
            results.add(r);
        }
        return results.toString();
    }

    /** One status per queried subscription: active only when listed in subs.active. */
    private String subsStatus(String body) {
        List<String> active = Arrays.asList(data.getProperty("subs.active", "").split(","));
        JsonArray list = new JsonArray();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("spList")) {
            String productId = e.getAsJsonObject().get("productId").getAsString();
            JsonObject s = new JsonObject();
            s.addProperty("productId", productId);
            s.addProperty("active", active.contains(productId));
            list.add(s);
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", Integer.parseInt(data.getProperty("subs.code", "0")));
        r.addProperty("msg", data.getProperty("subs.msg", ""));
        r.add("data", list);
        return r.toString();
    }

    /** AES/ECB/PKCS5Padding of Base64 text (plain or URL-safe alphabet) with the csrf-token key. */
    private static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] raw = Base64.getMimeDecoder().decode(text.trim().replace('-', '+').replace('_', '/'));
        return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
    }
}
