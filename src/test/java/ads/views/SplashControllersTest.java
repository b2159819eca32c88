package ads.views;

import static org.junit.Assert.assertEquals;
import static support.Game.await;
import static support.Game.awaitServer;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.control.HotSplashController;
import ads.control.SplashController;
import config.AdzConfig;
import support.Game;
import support.Game.Calls;

@RunWith(RobolectricTestRunner.class)
public class SplashControllersTest {
    private Activity activity;
    private FrameLayout container;
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Game.start();
        container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
    }

    private static AdzConfig platforms(String adzCode, String platforms) {
        return config(AdzConfig.class, "{'adzCode':'" + adzCode + "','adPlatDistribConfigs':[" + platforms + "]}");
    }

    private HotSplashController loadedHotSplash(String adzCode, String platforms, Calls calls) {
        HotSplashController hot = new HotSplashController(container, platforms(adzCode, platforms), activity, calls);
        hot.load();
        await("the load", 0, () -> calls.events.contains("loaded"));
        return hot;
    }

    /** The MAX app-open ad is shown over the container, its close ends the wait and reloads. */
    @Test
    public void hotSplashShowsMaxAppOpenAd() {
        HotSplashController hot = loadedHotSplash("HOTSPLASH_MAX", "{'platId':760,'adIdVals':'max_hot','rate':1.0}", calls);
        hot.show();
        idle();
        assertEquals(List.of("loaded", "shown", "closed", "loaded"), calls.events);
        awaitServer("event=filledValue", "adzCode=HOTSPLASH_MAX", "networkName=AppLovin", "revenue=0.0025");
    }

    /**
     * The hot splash always ends the caller's wait with onCloseAd: a show with nothing loaded
     * closes at once, and a show whose ad never appears (Vungle 111, activity finishing) closes
     * when the show timeout passes.
     */
    @Test
    public void hotSplashCloseAlwaysEndsTheWait() {
        HotSplashController empty = new HotSplashController(container,
                platforms("HOTSPLASH_EMPTY", "{'platId':760,'adIdVals':'nofill_unit','rate':1.0}"), activity, calls);
        empty.load();
        await("the failed load", 0, () -> calls.events.contains("failed:No Fill"));
        empty.show();
        assertEquals(List.of("failed:No Fill", "closed"), calls.events);

        Calls silentCalls = new Calls();
        HotSplashController silent = loadedHotSplash("HOTSPLASH_SILENT",
                "{'platId':111,'adIdVals':'test-vungle-app,vungle_hot','rate':1.0}", silentCalls);
        activity.finish();
        silent.show();
        idleFor(3900);
        assertEquals(List.of("loaded"), silentCalls.events);
        idleFor(100);
        // The close is followed by the reload, which the finishing activity refuses.
        assertEquals(List.of("loaded", "closed", "failed:startRequestAd false"), silentCalls.events);
    }

    /** The cold splash shows the MAX app-open ad by itself once it loaded. */
    @Test
    public void coldSplashShowsItselfOnLoad() {
        SplashController splash = new SplashController(container,
                platforms("SPLASH_MAX", "{'platId':760,'adIdVals':'max_splash','rate':1.0}"), activity, calls);
        splash.load();
        idle();
        assertEquals(List.of("loaded", "shown", "closed"), calls.events);
    }

    /**
     * The cold splash tries its platforms in order (MAX 760 without fill, then Vungle 111); when
     * none loads the caller hears onReceiveAdFailed and then onCloseAd.
     */
    @Test
    public void coldSplashFallsBackAndEndsWithCloseWhenNothingLoads() {
        new SplashController(container, platforms("SPLASH_FALLBACK",
                "{'platId':760,'adIdVals':'nofill_unit','rate':1.0},"
                        + "{'platId':111,'adIdVals':'test-vungle-app,vungle_splash','rate':1.0}"), activity, calls).load();
        idle();
        assertEquals(List.of("loaded", "shown", "closed"), calls.events);

        calls.events.clear();
        new SplashController(container, platforms("SPLASH_NONE",
                "{'platId':760,'adIdVals':'nofill_unit','rate':1.0},"
                        + "{'platId':111,'adIdVals':'test-vungle-app,nofill_unit','rate':1.0}"), activity, calls).load();
        idle();
        assertEquals(List.of("failed:No fill for nofill_unit", "closed"), calls.events);
    }
}
