/*
 * Walks one game session through the ads SDK under Robolectric: the stub server is started, the
 * SDK is started for a user id, and an interstitial, a video and a banner controller are built
 * from JSON configs, each with its own printing callbacks. The main looper's fake clock is stepped
 * so load and show work runs without real waiting. The server's requests are then collected once
 * they stop arriving and printed as a few key parameters each.
 */
package example;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ads.adapters.AdsApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.control.BannerAdController;
import ads.control.DAUInterstitialController;
import ads.control.DAUVideoController;
import callback.BannerAdCallback;
import callback.CacheInterstitialListener;
import callback.VideoAdCallback;
import config.AdConfig3;
import config.BannerAdConfig;
import config.InterstitialConfig;
import stubserver.StubServer;

/**
 * How a game uses the ads SDK: start it, create an interstitial, a rewarded video and a banner
 * placement with the game's callbacks, load, show, and look at what reached the report server.
 * Run with: mvn -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(); // stands in for the ad and report servers
        new AdsApplication().initAdsSdk(RuntimeEnvironment.getApplication(), "player-42");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Each config goes through json(), so the single quotes become double quotes; adIdVals
        // holds several ad ids joined by commas in one string.
        DAUInterstitialController interstitial = new DAUInterstitialController(json(InterstitialConfig.class,
                "{'adzCode':'INTERSTITAL_LEVEL','adzType':2,'skipOutTime':30,'reqOutTime':100,"
                        + "'adPlatDistribConfigs':[{'platId':642,'adIdVals':'unity_game,example_inters','rate':1.2}]}"),
                activity, new Callbacks("interstitial"));
        DAUVideoController video = new DAUVideoController(json(AdConfig3.class,
                "{'adzCode':'VIDEO','adzType':4,'skipOutTime':30,'reqOutTime':100,"
                        + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'example_video','rate':2.0}]}"),
                activity, new Callbacks("video"));
        BannerAdController banner = new BannerAdController(json(BannerAdConfig.class,
                "{'adzCode':'BANNER','adzType':1,'reqInterTime':30,"
                        + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'example_banner','rate':0.8}]}"),
                activity, new Callbacks("banner"));

        System.out.println("--- load");
        interstitial.load();
        video.load();
        banner.load();
        // Steps the paused main-looper clock 3 s ahead and runs every task due in that span, so
        // load timeouts can fire at once.
        runMainLooper(3000);

        System.out.println("--- show");
        interstitial.show();
        // With 0 ms only the tasks due now run, so this show's callbacks are printed before the
        // next show starts.
        runMainLooper(0);
        video.show();
        runMainLooper(0);
        banner.show();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        activity.addContentView(banner.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        runMainLooper(2500); // revenue reports go out 2 s after a show

        System.out.println("--- reports received by the server (main parameters)");
        for (String request : settled(server)) {
            System.out.println(summary(request));
        }
    }

    /** "GET /report?k=v&..." as its main parameters, e.g. "event=ecpm adzType=2 price=1.2". */
    private static String summary(String request) {
        Map<String, String> params = new HashMap<>();
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            // A limit of 2 keeps any '=' inside the value; a bare key such as "flag" gives one
            // element and maps to the empty string.
            String[] kv = pair.split("=", 2);
            // Decodes %XX escapes and '+' as a space.
            params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        // Begins with the request line up to the '?', e.g. "GET /report".
        StringBuilder sb = new StringBuilder(request.substring(0, request.indexOf('?')));
        // Only these keys are printed, in this fixed order; any other key is dropped and a missing
        // one is skipped.
        for (String key : List.of("event", "upType", "adzType", "adzCode", "platformId", "price", "revenue", "networkName")) {
            if (params.containsKey(key)) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        return sb.toString();
    }

    private static <T> T json(Class<T> type, String text) {
        // Gson expects double quotes, so every single quote is replaced, including one inside a
        // value.
        return new Gson().fromJson(text.replace('\'', '"'), type);
    }

    /** Runs what the main thread has to do within the next ms milliseconds. */
    private static void runMainLooper(long ms) {
        // Robolectric's paused looper runs tasks by its fake clock, so this advances that clock
        // rather than waiting in real time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The server's requests once no new one came for 300 ms (reports are sent in the background); 5 s at most. */
    private static List<String> settled(StubServer server) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // -1 can never equal a list size, so the loop always runs at least once.
        int seen = -1;
        // Stops when a 300 ms sleep added no request, or after 5 s of real time. Example: counts
        // 0, 2, 3, 3 give three sleeps, and the loop ends on the second 3.
        while (seen != server.requests().size() && System.currentTimeMillis() < end) {
            seen = server.requests().size();
            Thread.sleep(300);
        }
        // Reads the requests again after the loop, so any that came in during the last sleep are
        // included.
        return server.requests();
    }

    /** The game's callbacks of one placement: each is printed. */
    private static final class Callbacks implements CacheInterstitialListener, VideoAdCallback, BannerAdCallback {
        private final String placement;

        Callbacks(String placement) {
            this.placement = placement;
        }

        private void print(String callback) {
            System.out.println(placement + ": " + callback);
        }

        @Override public void onReceiveAdSuccess() { print("onReceiveAdSuccess"); }
        @Override public void onReceiveAdFailed(String error) { print("onReceiveAdFailed " + error); }
        @Override public void onShowAd() { print("onShowAd"); }
        @Override public void onClickAd() { print("onClickAd"); }
        @Override public void onCloseAd() { print("onCloseAd"); }
        @Override public void onVideoAdLoaded() { print("onVideoAdLoaded"); }
        @Override public void onVideoAdFailedToLoad(String error) { print("onVideoAdFailedToLoad " + error); }
        @Override public void onVideoStarted() { print("onVideoStarted"); }
        @Override public void onVideoAdClick() { print("onVideoAdClick"); }
        @Override public void onVideoCompleted() { print("onVideoCompleted"); }
        /**
         * The reward string is printed exactly as the SDK passes it.
         */
        @Override public void onVideoRewarded(String reward) { print("onVideoRewarded " + reward); }
        @Override public void onVideoAdClosed() { print("onVideoAdClosed"); }
    }
}
