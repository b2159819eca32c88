package com.ads.adapters;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import callback.BannerAdCallback;
import callback.CacheInterstitialListener;
import callback.VideoAdCallback;
import callback.VideoAdListener;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Shared setup of the SDK start, report and adapter tests: the game's start-up, configs, looper and server checks. */
final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /**
     * The game's start: the stub server, the SDK, an activity; MAX initialised as an earlier
     * request leaves it (a first MAX banner request only starts the init).
     */
    static Activity startGame() {
        StubServer.start();
        new AdsApplication().initAdsSdk(RuntimeEnvironment.getApplication(), "user-core");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxSdkManager.getInstance().initSDK(activity, "", null);
        idle();
        return activity;
    }

    /** A placement config from its JSON (single quotes for readability), as the game's loader reads it. */
    static <T> T config(Class<T> type, String json) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper 100 ms a step until the condition holds; 5 s of real time at most (reports go over HTTP). */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idleFor(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The reports the stub server received, each as its decoded query parameters. */
    static List<Map<String, String>> reports() {
        List<Map<String, String>> out = new ArrayList<>();
        for (String r : StubServer.start().requests()) {
            if (!r.startsWith("GET /report?")) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : r.substring("GET /report?".length()).split("&")) {
                int i = pair.indexOf('=');
                params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
            out.add(params);
        }
        return out;
    }

    /** How many reports have every "key=value" given; "key=" also matches a missing key. */
    static int count(String... keyValues) {
        int n = 0;
        for (Map<String, String> report : reports()) {
            boolean all = true;
            for (String kv : keyValues) {
                int i = kv.indexOf('=');
                all &= kv.substring(i + 1).equals(report.getOrDefault(kv.substring(0, i), ""));
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /** Waits until a report with every "key=value" reached the server. */
    static void awaitReport(String... keyValues) {
        await("a report with " + String.join(", ", keyValues), () -> count(keyValues) > 0);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's callbacks, recorded in order. */
    static final class Game implements CacheInterstitialListener, VideoAdCallback, BannerAdCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override public void onReceiveAdSuccess() { events.add("loaded"); }
        @Override public void onReceiveAdFailed(String error) { events.add("failed"); }
        @Override public void onShowAd() { events.add("shown"); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onCloseAd() { events.add("closed"); }
        @Override public void onVideoAdLoaded() { events.add("loaded"); }
        @Override public void onVideoAdFailedToLoad(String error) { events.add("failed"); }
        @Override public void onVideoStarted() { events.add("started"); }
        @Override public void onVideoAdClick() { events.add("click"); }
        @Override public void onVideoCompleted() { events.add("completed"); }
        @Override public void onVideoRewarded(String reward) { events.add("rewarded"); }
        @Override public void onVideoAdClosed() { events.add("closed"); }
    }

    /** A controller's side of a video adapter: records each event and the thread it came on. */
    static final class AdapterEvents implements VideoAdListener {
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        private void add(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Override public void onVideoAdLoaded(AdapterBase adapter) { add("loaded"); }
        @Override public void onVideoAdFailedToLoad(AdapterBase adapter, String error) { add("failed:" + error); }
        @Override public void onBidPrice(AdapterBase adapter) { add("bid"); }
        @Override public void onVideoStarted(AdapterBase adapter) { add("started"); }
        @Override public void onVideoAdClicked(AdapterBase adapter) { add("click"); }
        @Override public void onVideoCompleted(AdapterBase adapter) { add("completed"); }
        @Override public void onVideoRewarded(AdapterBase adapter, String reward) { add("rewarded"); }
        @Override public void onVideoAdClosed(AdapterBase adapter) { add("closed"); }
    }
}
