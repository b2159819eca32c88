package ads.control;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import callback.VideoAdCallback;
import config.AdConfig3;
import manager.AdManager;

import static ads.control.InterstitialTestSupport.*;
import static ads.control.VideoTestSupport.activity;
import static ads.control.VideoTestSupport.idle;
import static ads.control.VideoTestSupport.idleFor;
import static ads.control.VideoTestSupport.serverCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs A1-A4: the interstitial controllers as the game drives them, on the real adapters and stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialControllersTest {

    /** A1: waterfall groups plus the one-winner bid; the bid (2.5) beats the waterfall (1.0), then a new round after the close. */
    @Test
    public void dauInterstitialShowsTheHigherBidAndRequestsAgainAfterClose() {
        Activity activity = activity();
        Game game = new Game();
        DAUInterstitialController c = new DAUInterstitialController(inters("INTERSTITAL_A1",
                plat(642, "game_a1,unity_a1", 1, 1.0) + "," + plat(141, "five_app,five_a1", 2, 1.0) + ","
                        + plat(657, "zone_a1", 3, 1.0), mtgBid("mtg_a1"), 1), activity, game);
        c.load();
        await("the won bid's load", c::isBidLoadSuccess);
        assertEquals(Arrays.asList("loaded", "loaded"), game.events);
        int auctions = serverCount("/auction/s2s", "INTERSTITAL_A1");

        c.show();
        assertEquals(789, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("show", "close"), game.fromShow().subList(0, 2));
        await("the next bid's load", () -> game.count("loaded") == 3);
        assertEquals(auctions + 1, serverCount("/auction/s2s", "INTERSTITAL_A1"));
    }

    /** A2: the cached bid (Bid_Cache pool) is shown over the waterfall, and the close starts the next round. */
    @Test
    public void cacheInterstitialShowsTheCachedBidAndRequestsAgainAfterClose() {
        Activity activity = activity();
        Game game = new Game();
        CacheInterstitialController c = new CacheInterstitialController(inters("INTERSTITAL_A2",
                plat(642, "game_a2,unity_a2", 1, 1.0), mtgBid("mtg_a2"), 1), activity, game);
        c.load();
        await("the cached bid", () -> c.cacheBidAdapters.containsKey(789) && game.count("loaded") == 2);

        c.show();
        assertEquals(789, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("show", "close"), game.fromShow().subList(0, 2));
        await("the next cached bid", () -> game.count("loaded") == 3);
        assertTrue(c.cacheBidAdapters.containsKey(789));
    }

    /** A3: on the cluster base the waterfall (3.0) beats the bid (2.5); the next request starts 3 s after the show. */
    @Test
    public void clusterInterstitialShowsTheHigherWaterfallAndRequestsAgain() {
        Activity activity = activity();
        Game game = new Game();
        ClusterInterstitialController c = new ClusterInterstitialController(inters("INTERSTITAL_A3",
                plat(642, "game_a3,unity_a3", 1, 3.0), mtgBid("mtg_a3"), 1), activity, game);
        c.load();
        await("the waterfall and the bid", () -> game.count("loaded") == 2);

        c.show();
        assertEquals(642, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("show", "close"), game.fromShow());
        assertEquals(2, game.count("loaded"));
        idleFor(3000);
        await("the waterfall's next fill", () -> game.count("loaded") == 3);
    }

    /**
     * A4: showInterstitialToVideo on the DAU (Five) and cluster (AppLovin) controllers. The DAU
     * controller requests again on close, the cluster one only 3 s after the show.
     */
    @Test
    public void interstitialShownAsVideoUpdatesTheVideoStateAndRequestsTheVideo() {
        Activity activity = activity();
        Game dauGame = new Game();
        DAUInterstitialController dau = new DAUInterstitialController(inters("INTERSTITAL_A4D",
                plat(141, "five_app,five_a4", 1, 1.2), "", 1), activity, dauGame);
        checkShownAsVideo(activity, dau, dauGame, "VIDEO_A4D", () -> dau.showInterstitialToVideo(1.7));
        assertEquals(1.2, AdManager.getInstance().getVideoClusterPrice(), 0);
        assertEquals(Arrays.asList("show", "close", "loaded"), dauGame.fromShow());

        Game clusterGame = new Game();
        ClusterInterstitialController cluster = new ClusterInterstitialController(inters("INTERSTITAL_A4C",
                plat(657, "zone_a4", 1, 1.4), "", 1), activity, clusterGame);
        checkShownAsVideo(activity, cluster, clusterGame, "VIDEO_A4C", () -> cluster.showInterstitialToVideo(1.7));
        assertEquals(1.4, AdManager.getInstance().getVideoClusterPrice(), 0);
        assertEquals(Arrays.asList("show", "close"), clusterGame.fromShow());
    }

    /** Shows the loaded interstitial in place of a video priced 1.7, with a video placement registered. */
    private static void checkShownAsVideo(Activity activity, BaseAdController inters, Game game, String videoCode,
                                          Runnable showAsVideo) {
        AdConfig3 videoConfig = new Gson().fromJson("{\"adzCode\":\"" + videoCode + "\",\"adzType\":4}", AdConfig3.class);
        DAUVideoController video = new DAUVideoController(videoConfig, activity, (VideoAdCallback) Proxy.newProxyInstance(
                VideoAdCallback.class.getClassLoader(), new Class<?>[]{VideoAdCallback.class}, (p, m, a) -> null));
        inters.load();
        await("the interstitial", () -> game.count("loaded") == 1);

        showAsVideo.run();
        assertTrue(AdManager.getInstance().isIntToVideo());
        assertEquals(1.7, AdManager.getInstance().getVideoBestPrice(), 0);
        assertFalse(video.isRequestAds());
        idle();
        assertFalse(AdManager.getInstance().isIntToVideo());
        assertEquals(0, AdManager.getInstance().getVideoBestPrice(), 0);
        assertTrue(video.isRequestAds());
    }
}
