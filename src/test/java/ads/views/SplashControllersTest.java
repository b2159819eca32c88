package ads.views;

import static ads.views.ViewsTestSupport.await;
import static ads.views.ViewsTestSupport.config;
import static ads.views.ViewsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import ads.views.ViewsTestSupport.Calls;
import config.AdzConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashControllersTest {
    private Activity activity;
    private FrameLayout container;
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = ViewsTestSupport.startGame();
        container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
    }

    private static AdzConfig platforms(String adzCode, String platforms) {
        return config(AdzConfig.class, "{'adzCode':'" + adzCode + "','adPlatDistribConfigs':[" + platforms + "]}");
    }

    private HotSplashController loadedHotSplash(String adzCode, String platforms, Calls calls) throws InterruptedException {
        HotSplashController hot = new HotSplashController(container, platforms(adzCode, platforms), activity, calls);
        hot.load();
        assertTrue(await(() -> calls.events.contains("success")));
        return hot;
    }

    /** A10: the MAX app-open ad is shown over the container, its close ends the wait and reloads. */
    @Test
    public void hotSplashShowsMaxAppOpenAd() throws InterruptedException {
        HotSplashController hot = loadedHotSplash("HOTSPLASH_A10", "{'platId':760,'adIdVals':'max_hot_a10','rate':1.0}", calls);
        hot.show();
        idle(0);
        assertEquals(List.of("success", "show", "close", "success"), calls.events);
    }

    /**
     * The hot splash always ends the caller's wait with onCloseAd: a show with nothing loaded
     * closes at once, and a show whose ad never appears (Vungle 111, activity finishing) closes
     * when the show timeout passes.
     */
    @Test
    public void hotSplashCloseAlwaysEndsTheWait() throws InterruptedException {
        HotSplashController empty = new HotSplashController(container,
                platforms("HOTSPLASH_EMPTY", "{'platId':760,'adIdVals':'nofill_unit','rate':1.0}"), activity, calls);
        empty.load();
        assertTrue(await(() -> calls.events.contains("failed:No Fill")));
        empty.show();
        assertEquals(List.of("failed:No Fill", "close"), calls.events);

        Calls silentCalls = new Calls();
        HotSplashController silent = loadedHotSplash("HOTSPLASH_SILENT",
                "{'platId':111,'adIdVals':'test-vungle-app,vungle_hot','rate':1.0}", silentCalls);
        activity.finish();
        silent.show();
        idle(3900);
        assertEquals(List.of("success"), silentCalls.events);
        idle(100);
        // The close is followed by the reload, which the finishing activity refuses.
        assertEquals(List.of("success", "close", "failed:startRequestAd false"), silentCalls.events);
    }

    /** A11: the cold splash shows the MAX app-open ad by itself once it loaded. */
    @Test
    public void coldSplashShowsItselfOnLoad() {
        SplashController splash = new SplashController(container,
                platforms("SPLASH_A11", "{'platId':760,'adIdVals':'max_splash_a11','rate':1.0}"), activity, calls);
        splash.load();
        idle(0);
        assertEquals(List.of("success", "show", "close"), calls.events);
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
        idle(0);
        assertEquals(List.of("success", "show", "close"), calls.events);

        calls.events.clear();
        new SplashController(container, platforms("SPLASH_NONE",
                "{'platId':760,'adIdVals':'nofill_unit','rate':1.0},"
                        + "{'platId':111,'adIdVals':'test-vungle-app,nofill_unit','rate':1.0}"), activity, calls).load();
        idle(0);
        assertEquals(List.of("failed:No fill for nofill_unit", "close"), calls.events);
    }
}
