package com.ads.adapters;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import config.AdConfig3;
import config.PlatDistribConfig;
import support.Game;
import support.Game.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Game.config;
import static support.Game.idle;
import static support.Game.idleFor;

/**
 * The request contract of BaseAdAdapter, through the AppLovin MAX rewarded adapter (760) on the
 * MAX stand-in, with the controller's side recorded. The adapter hands a fill on 200 ms after
 * MAX's load callback, so a shorter request timeout fires before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRequestTest {

    private Activity activity;
    private final Calls controller = new Calls();

    @Before
    public void setUp() {
        activity = Game.start();
    }

    private AppLovinRewardedAdapter adapter(String unitId, int reqOutTime) {
        AppLovinRewardedAdapter adapter = new AppLovinRewardedAdapter(activity,
                config(AdConfig3.class, "{'adzCode':'VIDEO_REQ','adzType':4}"),
                config(PlatDistribConfig.class, "{'platId':760,'adIdVals':'" + unitId + "','rate':1.0}"), controller);
        adapter.setReqOutTime(reqOutTime);
        return adapter;
    }

    /** handle(0) from a worker thread runs the request on the main thread; a refused request fails there at once. */
    @Test
    public void requestRunsOnTheMainThreadAndARefusedOneFailsAtOnce() throws Exception {
        AppLovinRewardedAdapter adapter = adapter("", 60000);
        Thread worker = new Thread(() -> adapter.handle(0));
        worker.start();
        worker.join();
        assertTrue(adapter.getStateRequest());
        assertTrue(controller.events.isEmpty());

        idle();
        assertEquals(1, controller.events.size());
        assertTrue(controller.events.get(0).startsWith("failed:"));
        assertFalse(adapter.getStateRequest() || adapter.getStateSuccess());
    }

    /**
     * A request without an answer within its timeout fails with "requestTimeOut"; the late fill
     * and any later SDK result are dropped; the next request of the adapter loads again, its
     * timeout ends with the fill, and the show leaves SUCCESS.
     */
    @Test
    public void timeoutFailsTheRequestAndDropsTheLateFill() {
        AppLovinRewardedAdapter adapter = adapter("core_timeout_unit", 100);
        adapter.handle(0);
        idleFor(1000);
        assertEquals(List.of("failed:" + BaseAdAdapter.REQUEST_TIME_OUT), controller.events);
        assertTrue(adapter.isTimeOut());
        assertFalse(adapter.getStateRequest() || adapter.getStateSuccess() || adapter.isLoaded());

        adapter.notifyRequestAdSuccess();
        adapter.notifyRequestAdFail("late");
        assertEquals(1, controller.events.size());

        adapter.setReqOutTime(1000);
        adapter.handle(0);
        idleFor(3000);
        assertEquals(List.of("failed:" + BaseAdAdapter.REQUEST_TIME_OUT, "loaded"), controller.events);
        assertTrue(adapter.getStateSuccess());
        adapter.startShowAd();
        idle();
        assertFalse(adapter.getStateSuccess());
    }
}
