package support;

import android.app.Activity;
import android.os.Looper;

import com.ads.adapters.AdapterBase;
import com.ads.adapters.AdsApplication;
import com.ads.adapters.AppOpenAdManager;
import com.applovin.mediation.MaxAd;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import ads.control.BannerAdController;
import ads.control.BaseAdController;
import callback.BannerAdCallback;
import callback.CacheInterstitialListener;
import callback.ExploratoryAdListener;
import callback.HotSplashCallbackListener;
import callback.IconCallbackListener;
import callback.VideoAdCallback;
import callback.VideoAdListener;
import config.BannerAdConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The game's part in the tests: its start of the SDK, its placement configs and callbacks; the
 * main looper and what the stub server received.
 */
public final class Game {

    private Game() {
    }

    /**
     * The stub server, the SDK started as the game starts it and an activity. A first banner
     * request on Mintegral and Unity starts their SDKs, as a game's earlier requests do (their
     * adapters start the SDK on a first request and make no request or bid before it is up).
     */
    public static Activity start() {
        StubServer.start();
        new AdsApplication().initAdsSdk(RuntimeEnvironment.getApplication(), "player-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdController first = new BannerAdController(config(BannerAdConfig.class, "{'adzCode':'BANNER_FIRST',"
                + "'adPlatDistribConfigs':[{'platId':661,'adIdVals':'mtg_app,mtg_key,nofill_unit'},"
                + "{'platId':642,'adIdVals':'unity_game,nofill_unit'}]}"), activity, new Calls());
        first.load();
        idle();
        first.close();
        return activity;
    }

    /** A placement config from its JSON (single quotes for readability), as the game's loader reads it. */
    public static <T> T config(Class<T> type, String json) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    /** Runs the main looper's tasks that are due now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks due within the next ms milliseconds. */
    public static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper, its clock stepMs a step, until the condition holds (work also runs on
     * the bid, auction and report threads); 10 s of real time at most. Waits on HTTP alone use
     * step 0, so the clock, and with it the request and bid timeouts, stands still.
     */
    public static void await(String what, long stepMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idleFor(stepMs);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * How many requests the stub server received that hold every part as it is sent (values
     * URL-encoded), each as a whole: "price=1.5" matches neither "bidPrice=1.5" nor "price=1.55".
     */
    public static int serverCount(String... parts) {
        int n = 0;
        for (String request : StubServer.start().requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= Pattern.compile("(?<!\\w)" + Pattern.quote(part) + "(?![\\w.])").matcher(request).find();
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /** Waits until the stub server received a request with every part. */
    public static void awaitServer(String... parts) {
        await("a request with " + String.join(", ", parts), 0, () -> serverCount(parts) > 0);
    }

    /** The game's callbacks (and a controller's side of a video adapter), recorded in order. */
    public static final class Calls implements CacheInterstitialListener, VideoAdCallback, BannerAdCallback,
            HotSplashCallbackListener, IconCallbackListener, AppOpenAdManager.SplashAdListener,
            ExploratoryAdListener, VideoAdListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public int count(String event) {
            return Collections.frequency(since(0), event);
        }

        /** The events from index from on. */
        public List<String> since(int from) {
            synchronized (events) {
                return new ArrayList<>(events.subList(from, events.size()));
            }
        }

        /** The events from index from on, without the load-state callbacks that other loads may interleave. */
        public List<String> showEvents(int from) {
            List<String> show = since(from);
            show.removeIf(e -> e.equals("loaded") || e.startsWith("failed:"));
            return show;
        }

        @Override public void onReceiveAdSuccess() { events.add("loaded"); }
        @Override public void onReceiveAdFailed(String error) { events.add("failed:" + error); }
        @Override public void onShowAd() { events.add("shown"); }
        @Override public void onShowAdError(String error) { events.add("showError:" + error); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onCloseAd() { events.add("closed"); }

        @Override public void onVideoAdLoaded() { events.add("loaded"); }
        @Override public void onVideoAdFailedToLoad(String error) { events.add("failed:" + error); }
        @Override public void onVideoStarted() { events.add("started"); }
        @Override public void onVideoAdClick() { events.add("click"); }
        @Override public void onVideoCompleted() { events.add("completed"); }
        @Override public void onVideoRewarded(String reward) { events.add("rewarded"); }
        @Override public void onVideoAdClosed() { events.add("closed"); }

        @Override public void onVideoAdLoaded(AdapterBase adapter) { onVideoAdLoaded(); }
        @Override public void onVideoAdFailedToLoad(AdapterBase adapter, String error) { onVideoAdFailedToLoad(error); }
        @Override public void onBidPrice(AdapterBase adapter) { events.add("bid"); }
        @Override public void onVideoStarted(AdapterBase adapter) { onVideoStarted(); }
        @Override public void onVideoAdClicked(AdapterBase adapter) { onVideoAdClick(); }
        @Override public void onVideoCompleted(AdapterBase adapter) { onVideoCompleted(); }
        @Override public void onVideoRewarded(AdapterBase adapter, String reward) { onVideoRewarded(reward); }
        @Override public void onVideoAdClosed(AdapterBase adapter) { onVideoAdClosed(); }

        @Override public void onAdLoaded(MaxAd ad) { events.add("loaded"); }
        @Override public void onAdLoadFailed(String adUnitId, int errorCode, String errorMessage) { events.add("loadFailed:" + errorCode); }
        @Override public void onAdDisplayed(MaxAd ad) { events.add("displayed"); }
        @Override public void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMessage) { events.add("displayFailed"); }
        @Override public void onAdHidden(MaxAd ad) { events.add("hidden"); }
        @Override public void onAdClicked(MaxAd ad) { events.add("clicked"); }

        @Override public void onAdLoadSuccess(BaseAdController controller) { events.add("success"); }
        @Override public void onAdLoadFail(String error, BaseAdController controller) { events.add("fail"); }
        @Override public void onAdClose(BaseAdController controller) { events.add("close"); }
        @Override public void onVideoStateCallBack() { events.add("state"); }
    }
}
