/*
 * Runs icon ads. Icon adapters are built by reflection, and their events are relayed to an
 * IconCallbackListener. Calling show while nothing is loaded starts a new request through
 * iconRequest, and the caller gets an error callback. Each close also starts a new request. Clicks
 * are reported only when reportIconClick is called, both to the platform and as a
 * NativeFeedReporter event.
 */
package ads.control;

import report.NativeFeedReporter;

import android.content.Context;
import android.content.Intent;

import com.ads.adapters.BaseAdAdapter;
import com.ads.adapters.IconAdapter;

import config.IconConfig;
import config.PlatDistribConfig;
import callback.IconCallbackListener;
import callback.IconListener;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class IconController extends DauGroupController implements IconListener {

    /**
     * Event name used by reportIconClick for NativeFeedReporter.
     */
    private static final String ICON_ADS_CLICK_EVENT = "ad_native_feed_entry_click";

    public String TAG = "DAUIconController";
    public Context ctx;

    public IconCallbackListener callbackListener;


    public IconController(IconConfig adConfig, Context ctx, IconCallbackListener callbackListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;

        this.AdType = "icon";
        this.config.AdType = this.AdType;

        // The adapters are looked up under the "icon" type after it is copied into config. Bidding
        // is set up after super.init.
        this.adapters = AdManager.getInstance().getAdapterClass().get(AdType);

        super.init(ctx);

        initBid(ctx);
    }


    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> clazz, PlatDistribConfig pdConfig) {
        try {
            // Needs a public (Context, IconConfig, PlatDistribConfig, IconListener) constructor.
            // Any failure prints the stack trace and returns null.
            Constructor c = clazz.getConstructor(Context.class, IconConfig.class,
                    PlatDistribConfig.class, IconListener.class);
            return (IconAdapter) c.newInstance(ctx, config, pdConfig, this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void show() {
        if (config == null) {
            // Each failure path here sends onShowAdError with a reason, including the null-config
            // case.
            callbackListener.onShowAdError("config null");
            return;
        }
        // Called before the load check, so a missing ad starts a new request while the caller
        // receives "isLoaded false".
        iconRequest();

        if (isLoaded()) {
            log(" show ");
            super.show(new AdShowCallback() {
                @Override
                public void onAdFailedToShow(String errorMsg) {
                    callbackListener.onShowAdError(errorMsg);
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable,getShowOutTime());
                }
            });
        } else {
            callbackListener.onShowAdError("isLoaded false");
            log(" show false to load ");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBidPrice(IconAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onClickAd(IconAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(IconAdapter adapter) {
        callbackListener.onCloseAd();
        // The base close runs after the listener, then a new request starts so a next icon can
        // load.
        super.onAdClosed(adapter);
        requestAdapters();
    }

    @Override
    public void onReceiveAdFailed(IconAdapter adapter, String errorMsg) {
        // Load failures stay in the base and are not passed on to the caller.
        super.onAdFailedToLoad(adapter, errorMsg);
    }


    @Override
    public void onReceiveAdSuccess(IconAdapter adapter) {
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(IconAdapter adapter) {
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);
        reportIconBack();
        callbackListener.onShowAd();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * icon广告点击事件
     */
    public void reportIconClick() {
        log("DAUIconController reportIconClick");
        // onClickAd does not call this method. A null config returns before either report.
        if (config == null) {
            return;
        }
        super.reportPlatformIconClick();
        HashMap<String, Object> mapEv = new HashMap<>();
        mapEv.put("icon_event", "click");
        // Sends the map {"icon_event": "click"} under ad_native_feed_entry_click with the
        // arguments 1 and 4.
        NativeFeedReporter.reportEvent(ICON_ADS_CLICK_EVENT, mapEv, 1, 4);
        LogUtil.LogDByDebug("reportIconEvent: click");
    }


    private void reportIconBack() {
        log("DAUIconController reportIconBack");
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }


    private void iconRequest() {
        log("DAUIconController iconRequest");
        // Acts only when nothing is loaded and the previous request is complete.
        if (!isLoaded()) {
            if (this.isCompleteRequest) {
                // Any pending DelayRequestAdRunnable is removed before it is posted again with
                // zero delay, so pending copies do not pile up.
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, 0);
            }
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + this.AdType + "-" + msg);
    }

    public void onConfigChanged(int orientation) {
    }


}
