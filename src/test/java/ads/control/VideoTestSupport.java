package ads.control;

import android.app.Activity;
import android.os.Looper;

import com.ads.adapters.MintegralInitManager;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import callback.CacheInterstitialListener;
import callback.ExploratoryAdListener;
import callback.VideoAdCallback;
import config.AdConfig3;
import config.InterstitialConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Shared setup of the video and exploratory tests: the game's side (configs, callbacks) and looper driving. */
final class VideoTestSupport {

    /** Unit ids are per test: the network stand-ins keep one ad object per unit id. */
    static final String MTG = "mtg_app,mtg_key,";

    private VideoTestSupport() {
    }

    /**
     * The activity the game hands in, with the stub server up and the Mintegral SDK initialised
     * as an earlier request leaves it (its S2S bidders make no bid before that).
     */
    static Activity activity() {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MintegralInitManager.getInstance().initSDK(activity, "mtg_app,mtg_key", null);
        idle();
        return activity;
    }

    /** A video placement from its JSON, as the game's config loader reads it. */
    static AdConfig3 video(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), AdConfig3.class);
    }

    static InterstitialConfig inters(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), InterstitialConfig.class);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper, advancing its clock by stepMs a step, until the condition holds; 5 s
     * of real time at most. Waits on HTTP (auctions, reports) use step 0, so the clock, and with it
     * the bid round's timeout, stands still.
     */
    static void await(String what, long stepMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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

    /** How many requests the stub server received that contain every part. */
    static int serverCount(String... parts) {
        int n = 0;
        for (String r : StubServer.start().requests()) {
            boolean all = true;
            for (String p : parts) {
                all &= r.contains(p);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /** The game's video and interstitial callbacks, recorded in order. */
    static final class Game implements VideoAdCallback, CacheInterstitialListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onVideoAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onVideoAdFailedToLoad(String error) {
            events.add("failed");
        }

        @Override
        public void onVideoStarted() {
            events.add("started");
        }

        @Override
        public void onVideoAdClick() {
            events.add("click");
        }

        @Override
        public void onVideoCompleted() {
            events.add("completed");
        }

        @Override
        public void onVideoRewarded(String reward) {
            events.add("rewarded");
        }

        @Override
        public void onVideoAdClosed() {
            events.add("closed");
        }

        @Override
        public void onReceiveAdSuccess() {
            events.add("loaded");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            events.add("failed");
        }

        @Override
        public void onShowAd() {
            events.add("shown");
        }

        @Override
        public void onClickAd() {
            events.add("click");
        }

        @Override
        public void onCloseAd() {
            events.add("closed");
        }

        /** The show's events from index from on, without the load-state callbacks that other loads may interleave. */
        List<String> showEvents(int from) {
            List<String> show = new ArrayList<>(events.subList(from, events.size()));
            show.removeAll(Arrays.asList("loaded", "failed"));
            return show;
        }
    }

    /** The caller of an exploratory group, recording what the group tells it. */
    static final class Parent implements ExploratoryAdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoadSuccess(BaseAdController controller) {
            events.add("success");
        }

        @Override
        public void onAdLoadFail(String error, BaseAdController controller) {
            events.add("fail");
        }

        @Override
        public void onAdClose(BaseAdController controller) {
            events.add("close");
        }

        @Override
        public void onVideoStateCallBack() {
            events.add("state");
        }

        int count(String event) {
            int n = 0;
            for (String e : events) {
                n += e.equals(event) ? 1 : 0;
            }
            return n;
        }
    }
}
