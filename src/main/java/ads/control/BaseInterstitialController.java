package ads.control;

import com.ads.adapters.BaseAdAdapter;

/**
 * Base of the Cluster controllers: the cache-bid group controller plus the next request once an
 * ad has started, since the Cluster controllers re-request nowhere else.
 */
public class BaseInterstitialController extends CacheGroupController {

    /**
     * Called after the caller was told the ad started: the next request starts SHOW_REQUEST_TIME
     * later (the rotation skips the adapter on screen).
     */
    public void onAdStarted(BaseAdAdapter adapter) {
        mHandler.removeCallbacks(RequestAdRunnable);
        mHandler.postDelayed(RequestAdRunnable, SHOW_REQUEST_TIME);
    }

    /**
     * The show callback of the Cluster controllers.
     */
    public interface BaseShowCallback extends ShowCallback {
    }
}
