package ads.views;

import android.app.Activity;
import android.os.Looper;

import com.ads.adapters.AdsApplication;
import com.ads.adapters.AppOpenAdManager;
import com.ads.adapters.MaxSdkManager;
import com.ads.adapters.MintegralInitManager;
import com.ads.adapters.UnitySdkManager;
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

import callback.BannerAdCallback;
import callback.HotSplashCallbackListener;
import callback.IconCallbackListener;
import stubserver.StubServer;

/** Shared setup of the banner, splash and icon tests: the game's start-up and its callbacks. */
final class ViewsTestSupport {
    private ViewsTestSupport() {
    }

    /**
     * Starts the stub server and the SDK as the game does, with the network SDKs the banner and icon
     * adapters use already initialised (a first request would otherwise only start their init),
     * and returns a started activity.
     */
    static Activity startGame() {
        StubServer.start();
        new AdsApplication().initAdsSdk(RuntimeEnvironment.getApplication(), "user-views");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxSdkManager.getInstance().initSDK(activity, "", null);
        MintegralInitManager.getInstance().initSDK(activity, "mtg_app,mtg_key", null);
        UnitySdkManager.getInstance().initSDK(activity, "unity_game", null);
        idle(0);
        return activity;
    }

    static <T> T config(Class<T> type, String json) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    /** Runs the main looper's tasks due within the next ms milliseconds. */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (work also runs on the bid and report threads); at most 5 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(5000, condition);
    }

    static boolean await(long maxMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            idle(0);
        }
        return true;
    }

    /** The game's callbacks, recorded in order. */
    static final class Calls implements BannerAdCallback, HotSplashCallbackListener, IconCallbackListener,
            AppOpenAdManager.SplashAdListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        int count(String event) {
            return Collections.frequency(new ArrayList<>(events), event);
        }

        @Override public void onReceiveAdSuccess() { events.add("success"); }
        @Override public void onReceiveAdFailed(String error) { events.add("failed:" + error); }
        @Override public void onShowAd() { events.add("show"); }
        @Override public void onShowAdError(String error) { events.add("showError:" + error); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onCloseAd() { events.add("close"); }

        @Override public void onAdLoaded(MaxAd ad) { events.add("loaded"); }
        @Override public void onAdLoadFailed(String adUnitId, int errorCode, String errorMessage) { events.add("loadFailed:" + errorCode); }
        @Override public void onAdDisplayed(MaxAd ad) { events.add("displayed"); }
        @Override public void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMessage) { events.add("displayFailed"); }
        @Override public void onAdHidden(MaxAd ad) { events.add("hidden"); }
        @Override public void onAdClicked(MaxAd ad) { events.add("clicked"); }
    }
}
