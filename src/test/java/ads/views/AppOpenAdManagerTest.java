package ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Game.idle;
import static support.Game.idleFor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ads.adapters.AppOpenAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import support.Game;
import support.Game.Calls;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {
    private Activity activity;
    private final Calls calls = new Calls();
    private final AppOpenAdManager manager = AppOpenAdManager.getInstance();

    @Before
    public void setUp() {
        activity = Game.start();
        manager.initSplash(activity);
        manager.setAdListener(calls);
    }

    /**
     * The cold splash loads and shows the MAX app-open ad; the hot splash shows over an
     * overlay that its close removes, then reloads; a touch on the overlay closes it only once; after
     * initSplash with the game's next activity the overlay goes over that one.
     */
    @Test
    public void splashAndHotSplashShowMaxAppOpenAd() {
        manager.setRequestOutTime(3);
        assertTrue(manager.loadSplash("max_open"));
        idle();
        manager.showSplash();
        idleFor(3000);
        assertEquals(List.of("loaded", "displayed", "hidden"), calls.events);

        calls.events.clear();
        manager.initSplash(activity);
        manager.loadHotSplash("max_hot_open");
        idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        assertTrue(manager.showHotSplash());
        assertEquals(views + 1, decor.getChildCount());
        idle();
        assertEquals(List.of("loaded", "displayed", "hidden", "loaded"), calls.events);
        assertEquals(views, decor.getChildCount());

        calls.events.clear();
        assertTrue(manager.showHotSplash());
        decor.getChildAt(views).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(views, decor.getChildCount());
        idle();
        assertEquals(List.of("hidden", "displayed", "loaded"), calls.events);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.initSplash(next);
        ViewGroup nextDecor = (ViewGroup) next.getWindow().getDecorView();
        int nextViews = nextDecor.getChildCount();
        assertTrue(manager.showHotSplash());
        assertEquals(nextViews + 1, nextDecor.getChildCount());
        assertEquals(views, decor.getChildCount());
    }

    /** The cold splash load fails when its timeout passes first, and the late load is not reported. */
    @Test
    public void splashTimeoutFailsTheLoad() {
        manager.setRequestOutTime(0);
        assertTrue(manager.loadSplash("max_open_late"));
        idle();
        assertEquals(List.of("loadFailed:1"), calls.events);
        // The late load dropped the context: the next load needs initSplash again.
        assertFalse(manager.loadSplash("max_open_late"));
    }

    /** The hot splash retries: a failed load and a show with nothing ready load again after 60 s. */
    @Test
    public void hotSplashRetriesAfterFailure() {
        manager.loadHotSplash("nofill_unit");
        idle();
        assertEquals(List.of("loadFailed:204"), calls.events);
        idleFor(60000);
        assertEquals(List.of("loadFailed:204", "loadFailed:204"), calls.events);

        calls.events.clear();
        manager.initSplash(activity);
        assertFalse(manager.showHotSplash());
        idleFor(59000);
        assertEquals(List.of(), calls.events);
        idleFor(1000);
        assertEquals(List.of("loadFailed:204"), calls.events);
    }
}
