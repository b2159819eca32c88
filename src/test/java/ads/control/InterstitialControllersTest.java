package ads.control;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import callback.VideoAdCallback;
import config.AdConfig3;
import config.InterstitialConfig;
import manager.AdManager;
import support.Game;
import support.Game.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;
import static support.Game.serverCount;

/**
 * The interstitial controllers as the game drives them, on the real adapters and
 * stand-ins; and the rules they rest on: waterfall against bid, group rotation, the Bid_Cache pool.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialControllersTest {

    /**
     * An interstitial placement as the game's config loader reads it. Unit ids must be unique per
     * test: the network stand-ins keep their ads per unit id. Times: skipOutTime 30 s (the
     * smallest kept), reqOutTime 100 s; the bid round (30 s) and the retry of an empty round (60 s)
     * are longer than any wait here idles.
     */
    private static InterstitialConfig inters(String adzCode, String platforms, String bids, int bidCache) {
        String json = "{'adzCode':'" + adzCode + "','adzType':2,'skipOutTime':30,'reqOutTime':100,'reqInterTime':60,"
                + "'bidTimeOut':30,'customParams':{'Bid_Cache':'" + bidCache + "'},"
                + "'adPlatDistribConfigs':[" + platforms + "],'bidPlatVirIds':[" + bids + "]}";
        return config(InterstitialConfig.class, json);
    }

    /** A waterfall platform of {@link #inters}. */
    private static String plat(int platId, String adIdVals, int groupId, double rate) {
        return "{'platId':" + platId + ",'adIdVals':'" + adIdVals + "','groupId':" + groupId + ",'rate':" + rate + "}";
    }

    /** The Mintegral S2S bidder (789, priced 2.5 by the stub server) of {@link #inters}. */
    private static String mtgBid(String unit) {
        return "{'platformId':789,'adIdVals':'mtg_app,mtg_key," + unit + "','rate':'0'}";
    }

    /** Idles the main looper, its clock 10 ms a step, until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        Game.await(what, 10, condition);
    }

    /** Waterfall groups plus the one-winner bid; the bid (2.5) beats the waterfall (1.0), then a new round after the close. */
    @Test
    public void dauInterstitialShowsTheHigherBidAndRequestsAgainAfterClose() {
        Activity activity = Game.start();
        Calls game = new Calls();
        DAUInterstitialController c = new DAUInterstitialController(inters("INTERSTITAL_DAU_BID",
                plat(642, "game_dau,unity_dau", 1, 1.0) + "," + plat(141, "five_app,five_dau", 2, 1.0) + ","
                        + plat(657, "zone_dau", 3, 1.0), mtgBid("mtg_dau"), 1), activity, game);
        c.load();
        await("the won bid's load", c::isBidLoadSuccess);
        assertEquals(Arrays.asList("loaded", "loaded"), game.events);
        int auctions = serverCount("/auction/s2s", "INTERSTITAL_DAU_BID");

        int from = game.events.size();
        c.show();
        assertEquals(789, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("shown", "closed"), game.since(from).subList(0, 2));
        await("the next bid's load", () -> game.count("loaded") == 3);
        assertEquals(auctions + 1, serverCount("/auction/s2s", "INTERSTITAL_DAU_BID"));
    }

    /** The cached bid (Bid_Cache pool) is shown over the waterfall, and the close starts the next round. */
    @Test
    public void cacheInterstitialShowsTheCachedBidAndRequestsAgainAfterClose() {
        Activity activity = Game.start();
        Calls game = new Calls();
        CacheInterstitialController c = new CacheInterstitialController(inters("INTERSTITAL_CACHE_BID",
                plat(642, "game_cache,unity_cache", 1, 1.0), mtgBid("mtg_cache"), 1), activity, game);
        c.load();
        await("the cached bid", () -> c.cacheBidAdapters.containsKey(789) && game.count("loaded") == 2);

        int from = game.events.size();
        c.show();
        assertEquals(789, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("shown", "closed"), game.since(from).subList(0, 2));
        await("the next cached bid", () -> game.count("loaded") == 3);
        assertTrue(c.cacheBidAdapters.containsKey(789));
    }

    /** On the cluster base the waterfall (3.0) beats the bid (2.5); the next request starts 3 s after the show. */
    @Test
    public void clusterInterstitialShowsTheHigherWaterfallAndRequestsAgain() {
        Activity activity = Game.start();
        Calls game = new Calls();
        ClusterInterstitialController c = new ClusterInterstitialController(inters("INTERSTITAL_CLUSTER",
                plat(642, "game_cluster,unity_cluster", 1, 3.0), mtgBid("mtg_cluster"), 1), activity, game);
        c.load();
        await("the waterfall and the bid", () -> game.count("loaded") == 2);

        int from = game.events.size();
        c.show();
        assertEquals(642, c.mShowAdapter.getAdPlatId());
        idle();
        assertEquals(Arrays.asList("shown", "closed"), game.since(from));
        assertEquals(2, game.count("loaded"));
        idleFor(3000);
        await("the waterfall's next fill", () -> game.count("loaded") == 3);
    }

    /**
     * showInterstitialToVideo on the DAU (Five) and cluster (AppLovin) controllers. The DAU
     * controller requests again on close, the cluster one only 3 s after the show.
     */
    @Test
    public void interstitialShownAsVideoUpdatesTheVideoStateAndRequestsTheVideo() {
        Activity activity = Game.start();
        Calls dauGame = new Calls();
        DAUInterstitialController dau = new DAUInterstitialController(inters("INTERSTITAL_TO_VIDEO4D",
                plat(141, "five_app,five_to_video", 1, 1.2), "", 1), activity, dauGame);
        int from = checkShownAsVideo(activity, dau, dauGame, "VIDEO_FROM_INT_D", () -> dau.showInterstitialToVideo(1.7));
        assertEquals(1.2, AdManager.getInstance().getVideoClusterPrice(), 0);
        assertEquals(Arrays.asList("shown", "closed", "loaded"), dauGame.since(from));

        Calls clusterGame = new Calls();
        ClusterInterstitialController cluster = new ClusterInterstitialController(inters("INTERSTITAL_TO_VIDEO_C",
                plat(657, "zone_to_video", 1, 1.4), "", 1), activity, clusterGame);
        from = checkShownAsVideo(activity, cluster, clusterGame, "VIDEO_FROM_INT_C", () -> cluster.showInterstitialToVideo(1.7));
        assertEquals(1.4, AdManager.getInstance().getVideoClusterPrice(), 0);
        assertEquals(Arrays.asList("shown", "closed"), clusterGame.since(from));
    }

    /**
     * Shows the loaded interstitial in place of a video priced 1.7, with a video placement
     * registered; returns the index of the show's first event.
     */
    private static int checkShownAsVideo(Activity activity, BaseAdController inters, Calls game, String videoCode,
                                          Runnable showAsVideo) {
        AdConfig3 videoConfig = config(AdConfig3.class, "{'adzCode':'" + videoCode + "','adzType':4}");
        DAUVideoController video = new DAUVideoController(videoConfig, activity, (VideoAdCallback) Proxy.newProxyInstance(
                VideoAdCallback.class.getClassLoader(), new Class<?>[]{VideoAdCallback.class}, (p, m, a) -> null));
        inters.load();
        await("the interstitial", () -> game.count("loaded") == 1);

        int from = game.events.size();
        showAsVideo.run();
        assertTrue(AdManager.getInstance().isIntToVideo());
        assertEquals(1.7, AdManager.getInstance().getVideoBestPrice(), 0);
        assertFalse(video.isRequestAds());
        idle();
        assertFalse(AdManager.getInstance().isIntToVideo());
        assertEquals(0, AdManager.getInstance().getVideoBestPrice(), 0);
        assertTrue(video.isRequestAds());
        return from;
    }

    /**
     * A tie (waterfall 2.5, bid 2.5): the DAU round loads the bid only when it is strictly higher, so
     * the waterfall is shown and the bid reported lost; the cache pool shows the waterfall only when
     * it is strictly higher, so the cached bid is shown.
     */
    @Test
    public void aTieGoesToTheWaterfallInTheDauRoundAndToTheBidInTheCachePool() {
        Activity activity = Game.start();
        DAUInterstitialController dau = new DAUInterstitialController(inters("INTERSTITAL_TIE_D",
                plat(642, "game_td,unity_td", 1, 2.5), mtgBid("mtg_td"), 1), activity, new Calls());
        dau.load();
        await("the waterfall winning the round", () -> dau.isBidFail() && dau.isLoaded());
        await("the bid's loss report", () -> serverCount("event=bidResult", "adzCode=INTERSTITAL_TIE_D",
                "platformId=789", "isWin=0", "winPrice=2.5") == 1);
        dau.show();
        assertEquals(642, dau.mShowAdapter.getAdPlatId());

        CacheInterstitialController cache = new CacheInterstitialController(inters("INTERSTITAL_TIE_C",
                plat(642, "game_tc,unity_tc", 1, 2.5), mtgBid("mtg_tc"), 1), activity, new Calls());
        cache.load();
        await("the waterfall and the cached bid", () -> cache.isWaterfallLoaded() && cache.cacheBidAdapters.containsKey(789));
        cache.show();
        assertEquals(789, cache.mShowAdapter.getAdPlatId());
    }

    /**
     * Group 1 (AppLovin, silent for a finished activity) holds the rotation until its request times
     * out after skipOutTime (30 s); then group 2 (Unity) is requested and fills. Both rotation
     * implementations (DAU and cache pool).
     */
    @Test
    public void theGroupRotationMovesOnWhenTheRequestTimesOut() {
        Activity finished = Game.start();
        finished.finish();
        for (String kind : Arrays.asList("D", "C")) {
            String code = "INTERSTITAL_ROT_" + kind;
            Calls game = new Calls();
            BaseAdController c = kind.equals("D")
                    ? new DAUInterstitialController(inters(code, plat(657, "zone_rot_" + kind, 1, 1.0) + ","
                    + plat(642, "game_rot,unity_rot_" + kind, 2, 1.0), "", 1), finished, game)
                    : new CacheInterstitialController(inters(code, plat(657, "zone_rot_" + kind, 1, 1.0) + ","
                    + plat(642, "game_rot,unity_rot_" + kind, 2, 1.0), "", 1), finished, game);
            c.load();
            idle();
            idleFor(29_500);
            assertEquals(code, Collections.emptyList(), game.events);
            idleFor(1_000);
            assertEquals(code, Collections.singletonList("loaded"), game.events);
            await("the timeout report of " + code,
                    () -> serverCount("event=requestTimeOut", "adzCode=" + code, "platformId=657") == 1);
        }
    }

    /**
     * Two S2S bids in one auction, Mintegral 789 (2.5) and an open-RTB bidder 240 served by the
     * Mintegral S2S adapter (1.8). Bid_Cache 2: both get a real load and are cached. With Bid_Cache
     * 1 from the next config, the next round drops the cheaper cached bid, and the new 1.8 bid, with
     * the pool's one slot taken by the cached 2.5, gets no real load: both are reported lost at 2.5,
     * to the report server and through the auction's loss notice.
     */
    @Test
    public void theBidCachePoolKeepsBidCacheBidsAndReportsTheOthersLost() {
        Activity activity = Game.start();
        String bids = mtgBid("mtg_pool") + ",{'platformId':240,'openRtb':1,'materialType':789,"
                + "'adIdVals':'mtg_app,mtg_key,mtg_pool240','rate':'0'}";
        Calls game = new Calls();
        CacheInterstitialController c = new CacheInterstitialController(inters("INTERSTITAL_POOL", "", bids, 2),
                activity, game);
        c.load();
        await("both bids cached", () -> c.cacheBidAdapters.keySet().equals(new HashSet<>(Arrays.asList(789, 240))));
        assertEquals(2, game.count("loaded"));
        int lossNotices = serverCount("/auction/loss?adzTag=240");

        c.reSetConfig(inters("INTERSTITAL_POOL", "", bids, 1));
        c.load();
        await("both losses of 240", () -> serverCount("event=bidResult", "adzCode=INTERSTITAL_POOL",
                "platformId=240", "isWin=0", "winPrice=2.5") == 2);
        await("the loss notices", () -> serverCount("/auction/loss?adzTag=240") == lossNotices + 2);
        assertEquals(Collections.singleton(789), c.cacheBidAdapters.keySet());
        assertTrue(c.bidCachePriceAdapters.isEmpty());
        assertEquals(2, game.count("loaded"));
    }
}
