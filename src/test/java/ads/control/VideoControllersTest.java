package ads.control;

import android.app.Activity;

import com.ads.adapters.BaseAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import config.AdConfig3;

import support.Game;
import support.Game.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Game.await;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;
import static support.Game.serverCount;

/** The rewarded-video controllers as the game creates and drives them, and their rotation rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllersTest {

    private static final String S2S = "/auction/s2s";
    /** Unit ids are per test: the network stand-ins keep one ad object per unit id. */
    private static final String MTG = "mtg_app,mtg_key,";

    /** Waterfall AppLovin 760 / Mintegral 661 against Mintegral S2S 789 (2.5) and 240 (1.8) and MAX C2S 242. */
    private static AdConfig3 biddingVideo(String code, String extra) {
        return config(AdConfig3.class, "{'adzCode':'" + code + "','adzType':4,'bidTimeOut':5," + extra
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'" + code + "_max','rate':1.0},"
                + "{'platId':661,'adIdVals':'" + MTG + code + "_rv','rate':1.2}],"
                + "'bidPlatVirIds':[{'platformId':789,'adIdVals':'" + MTG + code + "_s2s'},"
                + "{'platformId':240,'adIdVals':'" + MTG + code + "_iv'},{'platformId':242,'adIdVals':'" + code + "_c2s'}]}");
    }

    /** A video controller started without a config takes the one reSetConfig hands it and loads with it. */
    @Test
    public void controllerStartedWithoutConfigLoadsTheConfigHandedLater() {
        Activity activity = Game.start();
        Calls game = new Calls();
        DAUVideoController controller = new DAUVideoController(null, activity, game, game);
        controller.reSetConfig(config(AdConfig3.class, "{'adzCode':'VIDEO_LATE','adzType':4,"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'video_late_max','rate':1.0}]}"));
        controller.load();
        await("loaded", 100, controller::isLoaded);
    }

    /** The 2.5 bid beats the waterfall, is loaded for real, shown with every callback, and bid again after close. */
    @Test
    public void dauVideoShowsTheBestOfWaterfallAndBid() {
        Activity activity = Game.start();
        Calls game = new Calls();
        DAUVideoController controller = new DAUVideoController(biddingVideo("VIDEO_DAU_BID", ""), activity, game);

        controller.load();
        idleFor(1_500);
        await("the bid winner loaded", 0, controller::isBidLoadSuccess);
        assertEquals(789, controller.getBidWinAdapter().getAdPlatId());
        assertTrue(game.events.contains("loaded"));
        int auctions = serverCount(S2S, "VIDEO_DAU_BID");
        int from = game.events.size();
        controller.show();
        idle();
        assertEquals(Arrays.asList("started", "completed", "rewarded", "closed"), game.showEvents(from));
        await("the win of 789", 0, () -> serverCount("event=bidResult", "adzCode=VIDEO_DAU_BID", "platformId=789", "isWin=1") == 1);
        await("a new bid round after close", 0, () -> serverCount(S2S, "VIDEO_DAU_BID") > auctions);
    }

    /** The bids fill the Bid_Cache slots; the best cached bid is shown and its platform bid again after close. */
    @Test
    public void cacheVideoShowsTheBestCachedBid() {
        Activity activity = Game.start();
        Calls game = new Calls();
        CacheVideoController controller = new CacheVideoController(
                biddingVideo("VIDEO_CACHE_BID", "'customParams':{'Bid_Cache':'2'},"), activity, game);

        controller.load();
        idleFor(1_500);
        await("789 and 240 cached", 0, () -> controller.cacheBidAdapters.keySet().containsAll(Arrays.asList(789, 240)));
        int auctions = serverCount(S2S, "VIDEO_CACHE_BID", "789");
        int from = game.events.size();
        controller.show();
        idle();
        assertEquals(Arrays.asList("started", "completed", "rewarded", "closed"), game.showEvents(from));
        await("the win of 789", 0, () -> serverCount("event=bidResult", "adzCode=VIDEO_CACHE_BID", "platformId=789", "isWin=1") == 1);
        await("789 bid again after close", 0, () -> serverCount(S2S, "VIDEO_CACHE_BID", "789") > auctions);
    }

    /** Mintegral 241 on the cluster base; the cluster requests again 3 s after the video started. */
    @Test
    public void clusterVideoShowsAndRequestsAgainAfterTheStart() {
        Activity activity = Game.start();
        Calls game = new Calls();
        ClusterVideoController controller = new ClusterVideoController(config(AdConfig3.class, "{'adzCode':'VIDEO_CLUSTER','adzType':4,"
                + "'adPlatDistribConfigs':[{'platId':241,'adIdVals':'" + MTG + "cluster_iv','rate':1.0}]}"), activity, game);

        controller.load();
        await("loaded", 100, controller::isLoaded);
        int from = game.events.size();
        controller.show();
        idle();
        // the show leaves nothing loaded, which the cluster tells the game first
        assertEquals(Arrays.asList("failed:", "started", "completed", "rewarded", "closed"), game.since(from));
        idleFor(2900);
        assertFalse(controller.isLoaded());
        idleFor(200);
        assertTrue(controller.isLoaded());
        assertEquals("loaded", game.events.get(game.events.size() - 1));
    }

    /**
     * Group rotation of both group bases: group 1 (Mintegral 661) gets no fill, so group 2
     * (AppLovin 760, Unity 244) is requested at once; it fills, so the rotation stops there and
     * group 3 (Mintegral 241) is not requested. (A group that times out is left the same way:
     * InterstitialControllersTest.theGroupRotationMovesOnWhenTheRequestTimesOut.)
     */
    @Test
    public void videoGroupRotationMovesOnFromAFailedGroupAndStopsAtAFilledOne() {
        Activity activity = Game.start();
        for (String kind : new String[]{"DAU", "Cache"}) {
            String code = "VIDEO_ROTA_" + kind;
            AdConfig3 config = config(AdConfig3.class, "{'adzCode':'" + code + "','adzType':4,"
                    + "'adPlatDistribConfigs':[{'platId':661,'adIdVals':'" + MTG + "nofill_unit','rate':3,'groupId':1},"
                    + "{'platId':760,'adIdVals':'" + code + "_max','rate':2,'groupId':2},"
                    + "{'platId':244,'adIdVals':'unity_game," + code + "_unity','rate':2,'groupId':2},"
                    + "{'platId':241,'adIdVals':'" + MTG + code + "_iv','rate':1,'groupId':3}]}");
            Calls game = new Calls();
            BaseAdController controller;
            Map<Integer, BaseAdAdapter> adapters;
            Map<Double, BaseAdAdapter> loaded;
            if (kind.equals("DAU")) {
                DAUVideoController dau = new DAUVideoController(config, activity, game);
                controller = dau;
                adapters = dau.mPlatIdAdapters;
                loaded = dau.mLoadAdapters;
            } else {
                CacheVideoController cache = new CacheVideoController(config, activity, game);
                controller = cache;
                adapters = cache.mPlatIdAdapters;
                loaded = cache.mLoadAdapters;
            }

            controller.load();
            idle();
            assertTrue(kind, started(adapters.get(760)) || started(adapters.get(244)));
            idleFor(3_000);
            assertEquals(kind, 2, loaded.size());
            assertTrue(kind, loaded.containsValue(adapters.get(760)) && loaded.containsValue(adapters.get(244)));
            assertFalse(kind, started(adapters.get(241)));
            assertTrue(kind, game.events.contains("loaded"));
        }
    }

    private static boolean started(BaseAdAdapter adapter) {
        return adapter.getStateRequest() || adapter.getStateSuccess();
    }

    /** A show with nothing loaded still ends in a close, with the not-loaded state, on all three controllers. */
    @Test
    public void showWithNothingLoadedClosesAndReportsNotLoaded() {
        Activity activity = Game.start();
        String json = "{'adzCode':'VIDEO_EMPTY','adzType':4,'adPlatDistribConfigs':[{'platId':661,'adIdVals':'"
                + MTG + "nofill_unit'}]}";
        Calls dau = new Calls();
        Calls cache = new Calls();
        Calls cluster = new Calls();
        new DAUVideoController(config(AdConfig3.class, json), activity, dau).show();
        new CacheVideoController(config(AdConfig3.class, json), activity, cache).show();
        new ClusterVideoController(config(AdConfig3.class, json), activity, cluster).show();
        idle();
        assertEquals(Arrays.asList("failed:", "closed"), dau.events);
        assertEquals(Arrays.asList("failed:", "closed"), cache.events);
        assertEquals(Arrays.asList("closed", "failed:"), cluster.events);
    }
}
