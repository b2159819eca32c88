package com.ads.adapters;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.control.DAUInterstitialController;
import ads.control.DAUVideoController;
import config.AdConfig3;
import config.InterstitialConfig;
import support.Game;
import support.Game.Calls;

import static org.junit.Assert.assertEquals;
import static support.Game.await;
import static support.Game.awaitServer;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;
import static support.Game.serverCount;

/** What the ad controllers and adapters report reaches the report server (the stub server). */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static final String ADMOB_PLACEMENT = "ca-app-pub-0000000000000000/0000000000";
    /** ADMOB_PLACEMENT as the report URL carries it. */
    private static final String ADMOB_PLACEMENT_SENT = "ca-app-pub-0000000000000000%2F0000000000";

    private Activity activity;
    private final Calls game = new Calls();

    @Before
    public void setUp() {
        activity = Game.start();
    }

    /**
     * An interstitial load and show (Unity 642) sends the rota, rota-success, request and
     * back reports, each as a report and as an ad_event, the adapter's request/fill/show reports
     * and the eCPM of the chosen ad.
     */
    @Test
    public void interstitialLoadAndShowReportsReachTheServer() {
        DAUInterstitialController controller = new DAUInterstitialController(config(InterstitialConfig.class,
                "{'adzCode':'INTERSTITAL_REP','adzType':2,'adzId':'adz-rep','skipOutTime':30,'reqOutTime':100,"
                        + "'adPlatDistribConfigs':[{'platId':642,'adIdVals':'unity_game,rep_unity','rate':1.37}]}"),
                activity, game);
        controller.load();
        await("the load", 100, () -> game.events.contains("loaded"));
        controller.show();
        idle();
        await("the close", 100, () -> game.events.contains("closed"));

        for (String upType : new String[]{"7", "21", "5", "6"}) {
            // the report itself and its ad_event copy
            awaitServer("adzId=adz-rep", "upType=" + upType, "event=ad_event");
            await("the report of upType " + upType, 0, () -> serverCount("adzId=adz-rep", "upType=" + upType)
                    > serverCount("adzId=adz-rep", "upType=" + upType, "event=ad_event"));
        }
        for (String event : new String[]{"request", "requestSuccess", "show"}) {
            awaitServer("event=" + event, "adzCode=INTERSTITAL_REP", "platformId=642");
        }
        awaitServer("event=ecpm", "adzType=2", "price=1.37");
    }

    /**
     * The revenue of a MAX rewarded video filled by a mediated network (AdMob through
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
        await("the load", 100, () -> game.events.contains("loaded"));
        controller.show();
        idleFor(2500);

        awaitServer("event=ecpm", "adzType=4", "price=0.006");
        awaitServer("event=bidding_price", "childPid=" + ADMOB_PLACEMENT_SENT, "maxPid=max_mediated_unit",
                "price=6000", "bidPrice=0.006");
        awaitServer("event=ad_revenue", "adzCode=VIDEO_REV", "platId=760", "networkName=Google+AdMob",
                "revenue=0.006", "precisionType=exact", "canReportPurchase=true");
        awaitServer("event=filledValue", "adzCode=VIDEO_REV", "networkName=Google+AdMob", "revenue=0.006");
        assertEquals(0, serverCount("event=advPrice", "adzCode=VIDEO_REV"));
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

        awaitServer("event=ad_revenue", "adzCode=VIDEO_EXCH", "canReportPurchase=true");
        awaitServer("event=ad_revenue", "adzCode=VIDEO_FILTER", "revenue=0.012", "canReportPurchase=false");
        assertEquals(1, serverCount("event=advPrice", "adzCode=VIDEO_EXCH", "platformId=805", "price=4000"));
        assertEquals(0, serverCount("event=bidding_price", "maxPid=max_exchange_unit"));
        assertEquals(0, serverCount("event=advPrice", "adzCode=VIDEO_FILTER"));
        assertEquals(0, serverCount("event=bidding_price", "maxPid=max_high_unit"));
    }

    /** The game's rewarded video of a MAX unit, loaded and shown. */
    private void showMaxVideo(String adzCode, String unitId, String zoneExtra) {
        DAUVideoController controller = new DAUVideoController(config(AdConfig3.class, "{" + zoneExtra
                + "'adzCode':'" + adzCode + "','adzType':4,'skipOutTime':30,'reqOutTime':100,"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'" + unitId + "','rate':0.5}]}"), activity, new Calls());
        controller.load();
        await("the load of " + unitId, 100, controller::isLoaded);
        controller.show();
        idle();
    }
}
