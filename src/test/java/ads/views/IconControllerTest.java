/*
 * Drives an IconController against a Robolectric activity twice: a MAX 760 placement that fills is
 * loaded, shown, clicked and reported, and a placement whose unit gets no fill is shown to check
 * the error path, with each controller's callbacks recorded in its own Calls.
 */
package ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Game.await;
import static support.Game.awaitServer;
import static support.Game.config;
import static support.Game.idle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.control.IconController;
import config.IconConfig;
import support.Game;
import support.Game.Calls;

@RunWith(RobolectricTestRunner.class)
public class IconControllerTest {
    private final Calls calls = new Calls();

    /**
     * The MAX native icon is shown over the activity and its click reaches the caller;
     * reportIconClick reaches the report server; with nothing loaded show() reports onShowAdError.
     */
    @Test
    public void iconIsShownAndClickedElseShowError() {
        Activity activity = Game.start();
        IconController icon = new IconController(config(IconConfig.class, "{'adzCode':'ICON_MAX',"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'max_icon','rate':1.0}]}"), activity, calls);
        icon.load();
        await("the icon", 0, () -> calls.events.contains("loaded"));
        icon.show();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown icon is added to the content view last, so the last child is the one to check.
        View shown = content.getChildAt(content.getChildCount() - 1);
        assertTrue(shown instanceof MaxNativeAdView);
        // The click callback arrives synchronously, since the assertion follows with no idle.
        shown.performClick();
        assertEquals(List.of("loaded", "shown", "click"), calls.events);

        icon.reportIconClick();
        awaitServer("event=ad_native_feed_entry_click");

        // A separate Calls keeps the empty icon's single event apart from the first icon's events.
        Calls emptyCalls = new Calls();
        IconController empty = new IconController(config(IconConfig.class, "{'adzCode':'ICON_EMPTY',"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'nofill_unit','rate':1.0}]}"), activity, emptyCalls);
        empty.load();
        // The failed load is idled through before show(), so show() finds nothing loaded and
        // reports the error at once, with no idle.
        idle();
        empty.show();
        assertEquals(List.of("showError:isLoaded false"), emptyCalls.events);
    }
}
