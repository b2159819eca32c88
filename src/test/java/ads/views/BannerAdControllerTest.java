package ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Game.await;
import static support.Game.awaitServer;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.mbridge.msdk.out.MBBannerView;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.control.BannerAdController;
import config.BannerAdConfig;
import support.Game;
import support.Game.Calls;

@RunWith(RobolectricTestRunner.class)
public class BannerAdControllerTest {
    private Activity activity;
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Game.start();
    }

    /** The game's part: the controller of a banner placement with its callbacks. */
    private BannerAdController banner(String adzCode, String rest) {
        return new BannerAdController(config(BannerAdConfig.class,
                "{'adzCode':'" + adzCode + "','bidTimeOut':5," + rest + "}"), activity, calls);
    }

    /** The game's part: show, then put the banner layout on screen. */
    private RelativeLayout showOnScreen(BannerAdController banner) {
        banner.show();
        RelativeLayout layout = banner.getAdView();
        activity.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
        idle();
        return layout;
    }

    /** The loaded MAX banner is shown inside the BannerAdLayout; click (reported), pause, resume and close. */
    @Test
    public void maxBannerIsShownInTheLayout() {
        BannerAdController banner = banner("BANNER_MAX", "'reqInterTime':30,"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'max_banner','rate':1.0}]");
        banner.load();
        idle();
        assertEquals(List.of("loaded"), calls.events);

        RelativeLayout layout = showOnScreen(banner);
        View ad = layout.getChildAt(0);
        assertTrue(ad instanceof MaxAdView);
        ad.performClick();
        assertEquals(List.of("loaded", "shown", "click"), calls.events);
        awaitServer("event=click", "adzCode=BANNER_MAX", "platformId=760");

        // pause() hides the banner and stops the refresh; resume() shows it again and restarts the
        // cycle, where the refresh that fell due during the pause shows a new banner.
        banner.pause();
        assertEquals(View.GONE, ad.getVisibility());
        idleFor(30000);
        assertEquals(3, calls.events.size());
        banner.resume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        idle();
        assertEquals(List.of("loaded", "shown", "click", "loaded", "shown"), calls.events);
        assertTrue(layout.getChildAt(0) instanceof MaxAdView && layout.getChildAt(0) != ad);

        banner.close();
        assertNull(banner.getAdView());
        assertNull(layout.getParent());
        assertEquals(0, layout.getChildCount());
    }

    /** MAX native 145: the rendered native banner shows the ad's call to action on its button. */
    @Test
    public void maxNativeBannerShowsItsCallToAction() {
        BannerAdController banner = banner("BANNER_NATIVE", "'reqInterTime':30,"
                + "'bidPlatVirIds':[{'platformId':145,'adIdVals':'max_native_banner','rate':'1.0'}]");
        banner.load();
        RelativeLayout layout = showOnScreen(banner);
        await("the native banner", 1000, () -> calls.events.contains("shown"));
        ArrayList<View> found = new ArrayList<>();
        layout.findViewsWithText(found, "Install", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof Button);
    }

    /**
     * The waterfall walk: a platform without fill hands over to the next one (Mintegral 661 to
     * Unity 642); when every platform fails, the caller hears it once per round and the round is
     * repeated after reqInterTime.
     */
    @Test
    public void waterfallMovesOnAndAllFailedRoundsRepeat() {
        BannerAdController banner = banner("BANNER_WALK", "'reqInterTime':10,'adPlatDistribConfigs':["
                + "{'platId':661,'adIdVals':'mtg_app,mtg_key,nofill_unit','rate':3.0},"
                + "{'platId':642,'adIdVals':'unity_game,unity_banner','rate':1.0}]");
        banner.load();
        idle();
        assertEquals(List.of("loaded"), calls.events);
        assertTrue(showOnScreen(banner).getChildAt(0) instanceof BannerView);
        assertEquals(List.of("loaded", "shown"), calls.events);

        calls.events.clear();
        BannerAdController failing = banner("BANNER_ALL_FAIL", "'reqInterTime':10,'adPlatDistribConfigs':["
                + "{'platId':661,'adIdVals':'mtg_app,mtg_key,nofill_unit','rate':3.0},"
                + "{'platId':642,'adIdVals':'unity_game,nofill_unit','rate':1.0}]");
        failing.load();
        idleFor(9000);
        assertEquals(List.of("failed:banner all request fail"), calls.events);
        idleFor(1000);
        assertEquals(2, calls.count("failed:banner all request fail"));
    }

    /**
     * Display of the cached banners: the highest price is shown first (waterfall Unity 642 at 2.0
     * over the Mintegral C2S 326 bid at 1.5), the refresh after reqInterTime shows the next cached
     * one, and a bid wins a tie with a waterfall banner.
     */
    @Test
    public void bestCachedBannerIsShownAndRefreshShowsTheNext() {
        String bid = "'bidPlatVirIds':[{'platformId':326,'adIdVals':'mtg_app,mtg_key,mtg_bid_unit','rate':'1.0'}],";
        BannerAdController banner = banner("BANNER_CACHE", bid + "'reqInterTime':10,"
                + "'adPlatDistribConfigs':[{'platId':642,'adIdVals':'unity_game,unity_banner','rate':2.0}]");
        banner.load();
        await("two banners", 0, () -> calls.count("loaded") == 2);
        RelativeLayout layout = showOnScreen(banner);
        assertTrue(layout.getChildAt(0) instanceof BannerView);
        idleFor(10000);
        assertTrue(layout.getChildAt(0) instanceof MBBannerView);
        assertEquals(1, layout.getChildCount());
        assertEquals(List.of("loaded", "loaded", "shown", "shown"), calls.events);

        calls.events.clear();
        BannerAdController tie = banner("BANNER_TIE", bid + "'reqInterTime':10,"
                + "'adPlatDistribConfigs':[{'platId':642,'adIdVals':'unity_game,unity_banner','rate':1.5}]");
        tie.load();
        await("two banners", 0, () -> calls.count("loaded") == 2);
        assertTrue(showOnScreen(tie).getChildAt(0) instanceof MBBannerView);
    }
}
