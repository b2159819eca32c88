package com.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.control.BannerAdController;
import ads.control.DAUInterstitialController;
import ads.control.DAUVideoController;
import config.AdConfig3;
import config.BannerAdConfig;
import config.InterstitialConfig;
import config.PlatDistribConfig;

import static com.ads.adapters.CoreTestSupport.await;
import static com.ads.adapters.CoreTestSupport.awaitReport;
import static com.ads.adapters.CoreTestSupport.config;
import static com.ads.adapters.CoreTestSupport.count;
import static com.ads.adapters.CoreTestSupport.idle;
import static com.ads.adapters.CoreTestSupport.idleFor;
import static org.junit.Assert.assertEquals;

/** A15: what the ad jobs report reaches the report server (the stub server), checked by its decoded parameters. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static final String ADMOB_PLACEMENT = "ca-app-pub-0000000000000000/0000000000";

    private Activity activity;
    private final CoreTestSupport.Game game = new CoreTestSupport.Game();

    @Before
    public void setUp() {
        activity = CoreTestSupport.startGame();
    }

    /**
     * A15: an interstitial load and show (Unity 642) sends the rota, rota-success, request and
     * back reports, each as a report and as an ad_event, the adapter's request/fill/show reports
     * and the eCPM of the chosen ad.
     */
    @Test
    public void interstitialLoadAndShowReportsReachTheServer() {
        DAUInterstitialController controller = new DAUInterstitialController(config(InterstitialConfig.class,
                "{'adzCode':'INTERSTITAL_REP','adzType':2,'adzId':'adz-a15','skipOutTime':30,'reqOutTime':100,"
                        + "'adPlatDistribConfigs':[{'platId':642,'adIdVals':'unity_game,rep_unity','rate':1.37}]}"),
                activity, game);
        controller.load();
        await("the load", () -> game.events.contains("loaded"));
        controller.show();
        idle();
        await("the close", () -> game.events.contains("closed"));

        for (String upType : new String[]{"7", "21", "5", "6"}) {
            awaitReport("adzId=adz-a15", "upType=" + upType, "event=");
            awaitReport("adzId=adz-a15", "upType=" + upType, "event=ad_event");
        }
        for (String event : new String[]{"request", "requestSuccess", "show"}) {
            awaitReport("event=" + event, "adzCode=INTERSTITAL_REP", "platformId=642");
        }
        awaitReport("event=ecpm", "adzType=2", "price=1.37");
    }

    /**
     * A15: the revenue of a MAX rewarded video filled by a mediated network (AdMob through
     * max_mediated_unit) reaches the eCPM callback, the bidding reporter under the configured
     * child placement (with the price saved at show) and the revenue reporter; no MAX price report.
     */
    @Test
    public void maxRevenueReachesTheRevenueAndBiddingReporters() {
        DAUVideoController controller = new DAUVideoController(config(AdConfig3.class,
                "{'adzCode':'VIDEO_REV','adzType':4,'skipOutTime':30,'reqOutTime':100,'adPlatDistribConfigs':[{'platId':760,"
                        + "'adIdVals':'max_mediated_unit','rate':0.5,'admobPlatVirIds':[{'bidding':1,'platformId':901,"
                        + "'adzPlat':3,'virId':'" + ADMOB_PLACEMENT + "'}]}]}"),
                activity, game);
        controller.load();
        await("the load", () -> game.events.contains("loaded"));
        controller.show();
        idleFor(2500);

        awaitReport("event=ecpm", "adzType=4", "price=0.006");
        awaitReport("event=bidding_price", "childPid=" + ADMOB_PLACEMENT, "maxPid=max_mediated_unit",
                "price=6000", "bidPrice=0.006");
        awaitReport("event=ad_revenue", "adzCode=VIDEO_REV", "platId=760", "networkName=Google AdMob",
                "revenue=0.006", "precisionType=exact", "canReportPurchase=true");
        assertEquals(0, count("event=advPrice", "adzCode=VIDEO_REV"));
    }

    /**
     * MAX's own exchange fill is priced by the adapter's advPrice report as sub-platform 805, not
     * through the bidding reporter; a revenue above the zone's price filter is sent as revenue with
     * canReportPurchase=false and as no price.
     */
    @Test
    public void maxOwnFillsAndFilteredRevenueAreReportedByTheirRules() {
        showMaxVideo("VIDEO_EXCH", "max_exchange_unit", "");
        showMaxVideo("VIDEO_FILTER", "max_high_unit", "'priceFilterMap':{'AppLovin':0.01},");
        idleFor(2500);

        awaitReport("event=ad_revenue", "adzCode=VIDEO_EXCH", "canReportPurchase=true");
        awaitReport("event=ad_revenue", "adzCode=VIDEO_FILTER", "revenue=0.012", "canReportPurchase=false");
        assertEquals(1, count("event=advPrice", "adzCode=VIDEO_EXCH", "platformId=805", "price=4000"));
        assertEquals(0, count("event=bidding_price", "maxPid=max_exchange_unit"));
        assertEquals(0, count("event=advPrice", "adzCode=VIDEO_FILTER"));
        assertEquals(0, count("event=bidding_price", "maxPid=max_high_unit"));
    }

    /** A15: a click on the shown MAX banner is reported by its adapter. */
    @Test
    public void bannerClickIsReported() {
        BannerAdController banner = new BannerAdController(config(BannerAdConfig.class,
                "{'adzCode':'BANNER_REP','adzType':1,'reqInterTime':30,"
                        + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'rep_banner','rate':1.0}]}"), activity, game);
        banner.load();
        idle();
        banner.show();
        activity.addContentView(banner.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        idle();
        View ad = banner.getAdView().getChildAt(0);
        ad.performClick();

        assertEquals(List.of("loaded", "shown", "click"), game.events);
        awaitReport("event=click", "adzCode=BANNER_REP", "platformId=760");
    }

    /** Loads and shows a MAX rewarded video of the zone (the controller's side is a recorder). */
    private void showMaxVideo(String adzCode, String unitId, String zoneExtra) {
        AppLovinRewardedAdapter adapter = new AppLovinRewardedAdapter(activity,
                config(AdConfig3.class, "{" + zoneExtra + "'adzCode':'" + adzCode + "','adzType':4}"),
                config(PlatDistribConfig.class, "{'platId':760,'adIdVals':'" + unitId + "','rate':0.5}"),
                new CoreTestSupport.AdapterEvents());
        adapter.setReqOutTime(5000);
        adapter.handle(0);
        idleFor(1000);
        adapter.startShowAd();
        idle();
    }
}
