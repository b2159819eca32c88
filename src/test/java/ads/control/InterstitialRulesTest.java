package ads.control;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static ads.control.InterstitialTestSupport.*;
import static ads.control.VideoTestSupport.activity;
import static ads.control.VideoTestSupport.idle;
import static ads.control.VideoTestSupport.idleFor;
import static ads.control.VideoTestSupport.serverCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the interstitial jobs rest on: waterfall against bid, group rotation, the Bid_Cache pool. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest {

    /**
     * A tie (waterfall 2.5, bid 2.5): the DAU round loads the bid only when it is strictly higher, so
     * the waterfall is shown and the bid reported lost; the cache pool shows the waterfall only when
     * it is strictly higher, so the cached bid is shown.
     */
    @Test
    public void aTieGoesToTheWaterfallInTheDauRoundAndToTheBidInTheCachePool() {
        Activity activity = activity();
        DAUInterstitialController dau = new DAUInterstitialController(inters("INTERSTITAL_TIE_D",
                plat(642, "game_td,unity_td", 1, 2.5), mtgBid("mtg_td"), 1), activity, new Game());
        dau.load();
        await("the waterfall winning the round", () -> dau.isBidFail() && dau.isLoaded());
        await("the bid's loss report", () -> serverCount("event=bidResult", "adzCode=INTERSTITAL_TIE_D",
                "platformId=789", "isWin=0", "winPrice=2.5") == 1);
        dau.show();
        assertEquals(642, dau.mShowAdapter.getAdPlatId());

        CacheInterstitialController cache = new CacheInterstitialController(inters("INTERSTITAL_TIE_C",
                plat(642, "game_tc,unity_tc", 1, 2.5), mtgBid("mtg_tc"), 1), activity, new Game());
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
        Activity finished = activity();
        finished.finish();
        for (String kind : Arrays.asList("D", "C")) {
            String code = "INTERSTITAL_ROT_" + kind;
            Game game = new Game();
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
        Activity activity = activity();
        String bids = mtgBid("mtg_pool") + ",{'platformId':240,'openRtb':1,'materialType':789,"
                + "'adIdVals':'mtg_app,mtg_key,mtg_pool240','rate':'0'}";
        Game game = new Game();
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
