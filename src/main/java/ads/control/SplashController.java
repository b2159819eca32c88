package ads.control;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.adapters.AbstractSplashAdapter;
import com.ads.adapters.BaseAdAdapter;

import config.AdzConfig;
import config.PlatDistribConfig;
import callback.HotSplashCallbackListener;
import callback.SplashAdCallback;
import manager.AdManager;
import util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the cold splash ("splash" adapters). load() requests the config's platforms one
 * after the other until one loads; that adapter shows itself over the container. The caller gets
 * the same callbacks as from the hot splash; when no platform loads it gets onReceiveAdFailed and
 * then onCloseAd, so its wait always ends.
 */
public class SplashController extends BaseAdController implements SplashAdCallback {

    public String TAG = "DAUSplashController";
    public Context ctx;
    public ViewGroup container;

    public HotSplashCallbackListener callbackListener;

    private final List<PlatDistribConfig> mPlatConfigs = new ArrayList<>();
    private int mPlatIndex = 0;
    /**
     * The adapter being requested or shown; null when no splash is under way.
     */
    private AbstractSplashAdapter mRequestAdapter;

    public SplashController(ViewGroup container, AdzConfig adConfig, Context ctx,
                            HotSplashCallbackListener callbackListener) {
        this.config = adConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        this.container = container;

        this.AdType = "splash";
        this.config.AdType = this.AdType;

        this.adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
    }

    public BaseAdAdapter newDAUAdsdapter(Class<?> clazz, PlatDistribConfig pdConfig) {
        // Adapter classes need a public constructor taking exactly (ViewGroup, Context, AdzConfig,
        // PlatDistribConfig, SplashAdCallback); any failure gives null.
        try {
            Constructor c = clazz.getConstructor(ViewGroup.class, Context.class, AdzConfig.class,
                    PlatDistribConfig.class, SplashAdCallback.class);
            return (AbstractSplashAdapter) c.newInstance(container, ctx, config, pdConfig, this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void load() {
        // A splash already under way is not requested again.
        if (mRequestAdapter != null) {
            log("load splash under way");
            return;
        }
        reportPlatformRequest();
        mPlatConfigs.clear();
        if (config.adPlatDistribConfigs != null) {
            mPlatConfigs.addAll(config.adPlatDistribConfigs);
        }
        mPlatIndex = 0;
        requestNextAdapter("no splash platform");
    }

    private void requestNextAdapter(String error) {
        while (mPlatIndex < mPlatConfigs.size()) {
            PlatDistribConfig pdConfig = mPlatConfigs.get(mPlatIndex++);
            Class<?> clazz = getClassByAdPlatId(pdConfig.platId);
            BaseAdAdapter adapter = clazz == null ? null : newDAUAdsdapter(clazz, pdConfig);
            if (adapter == null) {
                log("no adapter for plat " + pdConfig.platId);
                continue;
            }
            log("request plat " + pdConfig.platId);
            mRequestAdapter = (AbstractSplashAdapter) adapter;
            // config.skipOutTime (s) bounds each platform's request; without it 60 s, as the group
            // controllers fall back to.
            adapter.setReqOutTime(config.skipOutTime > 0 ? (int) (config.skipOutTime * 1000) : 60000);
            adapter.handle(0);
            return;
        }
        mRequestAdapter = null;
        callbackListener.onReceiveAdFailed(error);
        callbackListener.onCloseAd();
    }

    @Override
    public void onReceiveAdSuccess(AbstractSplashAdapter adapter) {
        log("onReceiveAdSuccess");
        // The adapter shows itself right after this.
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(AbstractSplashAdapter adapter, String error) {
        log("onReceiveAdFailed " + error);
        // Only a failure of the platform being requested moves on to the next one.
        if (adapter != mRequestAdapter) {
            return;
        }
        requestNextAdapter(error);
    }

    /**
     * Only waterfall adapters are built here, so no price arrives; nothing to do.
     */
    @Override
    public void onBidPrice(AbstractSplashAdapter adapter) {
        log("onBidPrice");
    }

    @Override
    public void onShowAd(AbstractSplashAdapter adapter) {
        callbackListener.onShowAd();
        reportPlatformBack();
    }

    @Override
    public void onClickAd(AbstractSplashAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(AbstractSplashAdapter adapter) {
        callbackListener.onCloseAd();
        if (adapter != null) {
            adapter.finish();
        }
        mRequestAdapter = null;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + "-" + this.AdType + "-" + msg);
    }
}
