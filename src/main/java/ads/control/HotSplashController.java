/*
 * Runs hot-splash ads inside a given container ViewGroup. Splash adapters are built by reflection
 * with that container, and their events are relayed to a HotSplashCallbackListener. Each failure
 * path of show, including a null config, reports onCloseAd to the caller. Each close also starts a
 * new request so a next splash can load.
 */
package ads.control;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.adapters.BaseAdAdapter;
import com.ads.adapters.BaseSplashAdapter;

import config.AdzConfig;
import config.PlatDistribConfig;
import callback.HotSplashCallbackListener;
import callback.HotSplashListener;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;

public class HotSplashController extends DauGroupController implements HotSplashListener {

    public String TAG = "DAUHotSplashController";
    public Context ctx;
    public ViewGroup container;

    public HotSplashCallbackListener callbackListener;

    public HotSplashController(ViewGroup container, AdzConfig adConfig, Context ctx,
                               HotSplashCallbackListener callbackListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.container = container;

        this.AdType = "HotSplash";
        this.config.AdType = this.AdType;


        // Adapter classes sit under the "hotSplash" key, while AdType is "HotSplash". Bidding is
        // set up by initBid only after super.init.
        this.adapters = AdManager.getInstance().getAdapterClass().get("hotSplash");
        super.init(ctx);

        initBid(ctx);
    }


    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> clazz, PlatDistribConfig pdConfig) {
        try {
            // Needs a public (ViewGroup, Context, AdzConfig, PlatDistribConfig, HotSplashListener)
            // constructor. Any failure prints the stack trace and returns null.
            Constructor c = clazz.getConstructor(ViewGroup.class, Context.class, AdzConfig.class,
                    PlatDistribConfig.class, HotSplashListener.class);
            return (BaseSplashAdapter) c.newInstance(container, ctx, config, pdConfig, this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onBidPrice(BaseSplashAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    public void remove() {

    }

    @Override
    public void show() {
        if (config == null) {
            // Unlike the interstitial controllers, a null config still sends onCloseAd, so the
            // caller gets the splash end.
            callbackListener.onCloseAd();
            return;
        }
        reportHotSplashRequest();

        if (isLoaded()) {
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String errorMsg) {
                    log("error " + errorMsg);
                    callbackListener.onCloseAd();
                }

                @Override
                public void onAdSuccessShow() {
                    // The timeout runs only if onShowAd does not remove it within
                    // getShowOutTime().
                    mHandler.postDelayed(TimeShowRunnable,getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            callbackListener.onCloseAd();
        }
    }

    @Override
    public void onClickAd(BaseSplashAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(BaseSplashAdapter adapter) {
        // The listener is notified first, then the base close runs, then a new request starts.
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
        requestAdapters();
    }

    @Override
    public void onReceiveAdFailed(BaseSplashAdapter adapter, String errorMsg) {
        log("onReceiveAdFailed ");
        super.onAdFailedToLoad(adapter, errorMsg);
        // Unlike the interstitial controllers, load failures are also passed on to the caller.
        callbackListener.onReceiveAdFailed(errorMsg);
    }

    @Override
    public void onReceiveAdSuccess(BaseSplashAdapter adapter) {
        log("onReceiveAdSuccess");
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(BaseSplashAdapter adapter) {
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);
        callbackListener.onShowAd();
        reportHotSplashBack();
    }

    public void reportHotSplashBack() {
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }

    public void reportHotSplashRequest() {
        if (config == null) {
            return;
        }
        super.reportPlatformRequest();
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + this.AdType + "-" + msg);
    }


}
