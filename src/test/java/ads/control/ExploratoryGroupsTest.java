/*
 * Drives the four exploratory controller kinds under Robolectric, each created with the test's
 * Calls record as its parent listener and a second Calls record for the game's ad callbacks. Two
 * tests build real controllers from an inline JSON config and let the configured platforms load,
 * show or fail. The retry test builds counted groups instead: their rounds are only counted and
 * their load state is set by the test. It then steps the main looper's clock to the exact
 * millisecond through expectRoundAfter. Each test loops over the kinds it covers, making a fresh
 * controller per kind on one started activity.
 */
package ads.control;

import android.app.Activity;

import com.utils.ExploratoryPriceRequestStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import config.AdConfig3;
import config.InterstitialConfig;
import support.Game;
import support.Game.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.Game.await;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;

/** Exploratory price groups (adzCode with INTERSTITAL8 / VIDEO8) driven by the caller's ExploratoryAdListener. */
@RunWith(RobolectricTestRunner.class)
public class ExploratoryGroupsTest {

    /**
     * The first two comma-separated ad ids of a platform 661 entry; the tests append the unit id
     * as the third.
     */
    private static final String MTG = "mtg_app,mtg_key,";
    /**
     * real and counted dispatch on these exact strings, and any other string falls to the
     * CacheVideo branch; code only checks whether the kind ends with "Video".
     */
    private static final String[] KINDS = {"DAUInterstitial", "CacheInterstitial", "DAUVideo", "CacheVideo"};

    /** A group of {@link #counted}: its controller, its close (as an adapter reports it), its rounds and load state. */
    private static final class Group {
        BaseAdController controller;
        /**
         * Set by counted to the kind's close callback, called with a null argument.
         */
        Runnable close;
        /**
         * Raised by each requestAdapters call, so it counts started rounds without any request
         * leaving the test.
         */
        int rounds;
        /**
         * Returned by isLoaded, so the test decides whether notifyGroupRequestEnd sees a filled or
         * an empty round.
         */
        boolean loaded;
    }

    /**
     * Interstitial kinds parse the JSON as InterstitialConfig, video kinds as AdConfig3.
     */
    private static BaseAdController real(String kind, String json, Activity activity, Calls game,
                                         Calls parent) {
        switch (kind) {
            case "DAUInterstitial":
                return new DAUInterstitialController(config(InterstitialConfig.class, json), activity, game, parent);
            case "CacheInterstitial":
                return new CacheInterstitialController(config(InterstitialConfig.class, json), activity, game, parent);
            case "DAUVideo":
                return new DAUVideoController(config(AdConfig3.class, json), activity, game, parent);
            default:
                return new CacheVideoController(config(AdConfig3.class, json), activity, game, parent);
        }
    }

    /**
     * A group whose rounds are counted instead of run and whose load state is set by the test, so
     * only the retry rule of notifyGroupRequestEnd decides when the next round starts.
     */
    private static Group counted(String kind, String json, Activity activity, Calls parent) {
        // This record receives the counted group's game callbacks but is never read; only the
        // parent's events are checked.
        Calls game = new Calls();
        Group g = new Group();
        switch (kind) {
            case "DAUInterstitial": {
                DAUInterstitialController c = new DAUInterstitialController(config(InterstitialConfig.class, json), activity, game, parent) {
                    // Only the request and the load check are replaced, so the controller's own
                    // retry scheduling still decides when requestAdapters is called.
                    @Override public void requestAdapters() { g.rounds++; }
                    @Override public boolean isLoaded() { return g.loaded; }
                };
                g.close = () -> c.onCloseAd(null);
                g.controller = c;
                break;
            }
            case "CacheInterstitial": {
                CacheInterstitialController c = new CacheInterstitialController(config(InterstitialConfig.class, json), activity, game, parent) {
                    @Override public void requestAdapters() { g.rounds++; }
                    @Override public boolean isLoaded() { return g.loaded; }
                };
                g.close = () -> c.onCloseAd(null);
                g.controller = c;
                break;
            }
            case "DAUVideo": {
                DAUVideoController c = new DAUVideoController(config(AdConfig3.class, json), activity, game, parent) {
                    @Override public void requestAdapters() { g.rounds++; }
                    @Override public boolean isLoaded() { return g.loaded; }
                };
                // Video kinds report the close through onVideoAdClosed instead of onCloseAd.
                g.close = () -> c.onVideoAdClosed(null);
                g.controller = c;
                break;
            }
            default: {
                CacheVideoController c = new CacheVideoController(config(AdConfig3.class, json), activity, game, parent) {
                    @Override public void requestAdapters() { g.rounds++; }
                    @Override public boolean isLoaded() { return g.loaded; }
                };
                g.close = () -> c.onVideoAdClosed(null);
                g.controller = c;
            }
        }
        return g;
    }

    /**
     * Example: code("DAUVideo", "SHOW") gives VIDEO8_DAUVideo_SHOW and code("CacheInterstitial",
     * "STOP") gives INTERSTITAL8_CacheInterstitial_STOP, so each kind and each case gets its own
     * zone.
     */
    private static String code(String kind, String suffix) {
        return (kind.endsWith("Video") ? "VIDEO8_" : "INTERSTITAL8_") + kind + "_" + suffix;
    }

    /**
     * Each kind loads (onAdLoadSuccess), is shown in advance by its caller and reports the
     * close (onAdClose); an advance show with nothing left fails and clears the advance-show mark.
     */
    @Test
    public void exploratoryGroupsLoadShowInAdvanceAndClose() {
        Activity activity = Game.start();
        for (String kind : KINDS) {
            String code = code(kind, "SHOW");
            // Video kinds get one platform 661 entry and interstitial kinds one platform 642
            // entry; in both the adzCode is also the last ad id.
            String ids = kind.endsWith("Video") ? "{'platId':661,'adIdVals':'" + MTG + code + "'}"
                    : "{'platId':642,'adIdVals':'unity_game," + code + "'}";
            Calls game = new Calls();
            Calls parent = new Calls();
            BaseAdController group = real(kind, "{'adzCode':'" + code + "','adzType':" + (kind.endsWith("Video") ? 4 : 2)
                    + ",'adPlatDistribConfigs':[" + ids + "]}", activity, game, parent);

            group.load();
            // The second argument of await is the step, in ms, by which the looper clock moves
            // between checks.
            await(kind + " loaded", 100, () -> parent.events.contains("success"));
            assertEquals(kind, 0, parent.count("fail"));
            // Game events from the load are skipped by showEvents(from).
            int from = game.events.size();
            // Sets the mark the caller sets before an advance show.
            group.setOutAdvanceShowController(true);
            group.exploratoryAdvanceShow();
            idle();
            List<String> show = kind.endsWith("Video") ? Arrays.asList("started", "completed", "rewarded", "closed")
                    : Arrays.asList("shown", "closed");
            assertEquals(kind, show, game.showEvents(from));
            assertEquals(kind, "close", parent.events.get(parent.events.size() - 1));

            // The only ad was just shown, so this advance show has nothing to show.
            group.setOutAdvanceShowController(true);
            group.exploratoryAdvanceShow();
            idle();
            assertFalse(kind, group.isOutAdvanceShowController());
            List<String> told = kind.endsWith("Video") ? parent.events : game.events;
            // The failure reaches different listeners: for a video group the parent's last event
            // starts with "state", for an interstitial the game's last event starts with "failed";
            // text after the colon is not checked.
            assertEquals(kind, kind.endsWith("Video") ? "state" : "failed", told.get(told.size() - 1).split(":")[0]);
        }
    }

    /**
     * A round of a video group that fills nothing ends in exactly one onAdLoadFail and, with no
     * retry allowed, stops; the next close (here of a show with nothing loaded) starts a new round.
     */
    @Test
    public void exploratoryRoundWithoutFillEndsInOneLoadFail() {
        Activity activity = Game.start();
        for (String kind : new String[]{"DAUVideo", "CacheVideo"}) {
            Calls game = new Calls();
            Calls parent = new Calls();
            BaseAdController group = real(kind, "{'adzCode':'" + code(kind, "NOFILL") + "','adzType':4,"
                    + "'adPlatDistribConfigs':[{'platId':661,'adIdVals':'" + MTG + "nofill_unit'}]}",
                    activity, game, parent);

            group.load();
            // The only platform has an unfilled unit, so the round ends in a single fail.
            await(kind + " load fail", 100, () -> parent.count("fail") == 1);
            // Two idle minutes with no second fail show that the failed round schedules no retry
            // by itself.
            idleFor(120_000);
            assertEquals(kind, 1, parent.count("fail"));
            assertEquals(kind, ExploratoryPriceRequestStatus.DEFAULT, group.getExploratoryPriceRequestStatus());
            // A show with nothing loaded still reports a close to the parent, and that close
            // starts the next round, seen as the second fail.
            group.show();
            idle();
            assertEquals(kind, 1, parent.count("close"));
            await(kind + " second round", 100, () -> parent.count("fail") == 2);
        }
    }

    /** The next round starts exactly ms after now. */
    private static void expectRoundAfter(String what, Group g, long ms) {
        // Example: with ms 30000 the count must be unchanged after 29999 ms and one higher after
        // the next millisecond, so a round that starts early or late, or two rounds, fail the
        // check.
        int rounds = g.rounds;
        idleFor(ms - 1);
        assertEquals(what, rounds, g.rounds);
        idleFor(1);
        assertEquals(what, rounds + 1, g.rounds);
    }

    /**
     * The retry rules of all four kinds: groupType 1 retries after n x 30 s (n = failed rounds
     * since the last success); other groups retry at once at most twice, then the lowest group
     * every 30 s and any other group stops until a close that did not follow an advance show.
     */
    @Test
    public void exploratoryRetryRules() {
        Activity activity = Game.start();
        for (String kind : KINDS) {
            Calls parent = new Calls();
            // groupType 1 selects the linear rule; the config needs nothing else because no round
            // really runs.
            Group linear = counted(kind, "{'adzCode':'" + code(kind, "LINEAR") + "','groupType':1}", activity, parent);
            linear.controller.notifyGroupRequestEnd();
            expectRoundAfter(kind + " linear 1", linear, 30_000);
            linear.controller.notifyGroupRequestEnd();
            // The second failure in a row doubles the wait to 2 x 30 s.
            expectRoundAfter(kind + " linear 2", linear, 60_000);
            // A notify that sees loaded true is reported as success and restarts the failure
            // count, so the next failure waits 30 s again.
            linear.loaded = true;
            linear.controller.notifyGroupRequestEnd();
            linear.loaded = false;
            linear.controller.notifyGroupRequestEnd();
            expectRoundAfter(kind + " linear after success", linear, 30_000);
            // Every notify reports to the parent, and parent is shared by the three groups of this
            // kind, so its events are checked before the lowest and stopping groups add theirs.
            assertEquals(kind, Arrays.asList("fail", "fail", "success", "fail"), parent.events);

            Group lowest = counted(kind, "{'adzCode':'" + code(kind, "LOWEST") + "'}", activity, parent);
            // Both flags are set: retries are allowed and this is the lowest price group.
            lowest.controller.setCanStartRetryRequest(true);
            lowest.controller.setMinimumExploratoryPriceGroup(true);
            for (int i = 1; i <= 4; i++) {
                lowest.controller.notifyGroupRequestEnd();
                // Rounds 1 and 2 start at once and are counted after idle() runs the posted work;
                // rounds 3 and 4 each start exactly 30 s after their notify.
                if (i <= 2) {
                    idle();
                    assertEquals(kind + " lowest " + i, i, lowest.rounds);
                } else {
                    expectRoundAfter(kind + " lowest " + i, lowest, 30_000);
                }
            }

            // The retry flag is set as for the lowest group, but this group is not marked lowest.
            Group stopping = counted(kind, "{'adzCode':'" + code(kind, "STOP") + "'}", activity, parent);
            stopping.controller.setCanStartRetryRequest(true);
            for (int i = 0; i < 3; i++) {
                stopping.controller.notifyGroupRequestEnd();
                idle();
            }
            idleFor(120_000);
            // Three notifies, yet only the two immediate retries ran, and two minutes later none
            // had followed.
            assertEquals(kind + " stop", 2, stopping.rounds);
            assertEquals(kind, ExploratoryPriceRequestStatus.DEFAULT, stopping.controller.getExploratoryPriceRequestStatus());
            stopping.controller.setOutAdvanceShowController(true);
            // A close while the advance-show mark is set starts no round and clears the mark.
            stopping.close.run();
            assertEquals(kind + " close after advance show", 2, stopping.rounds);
            assertFalse(kind, stopping.controller.isOutAdvanceShowController());
            // No idle() is needed here: the round count rises within the close call itself.
            stopping.close.run();
            assertEquals(kind + " close", 3, stopping.rounds);
        }
    }
}
