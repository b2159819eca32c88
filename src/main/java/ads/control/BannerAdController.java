/*
 * Drives a banner ad slot through a waterfall controller. It builds platform adapters by
 * reflection, tracks which platform ids are still requesting and which have cached a result, and
 * hosts the shown banner inside a BannerAdLayout that it creates on show(). Adapter callbacks for
 * success, failure, deadline timeout, bid price and show move adapters between the requesting and
 * cache collections and forward events to the BannerAdCallback. Only one adapter is held as the
 * shown one; it reports its price and is finished before another replaces it, on close(), and
 * before show() rebuilds the view. While isCloseBanner is false, new successes and resume()
 * display from cache at once.
 */
package ads.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.adapters.BannerAdapterBase;
import com.ads.adapters.BaseAdAdapter;
import com.jh.controllers.DAUBannerWaterFallController;

import config.BannerAdConfig;
import config.PlatDistribConfig;
import callback.AdRequestParams;
import callback.BannerAdCallback;
import manager.AdManager;
import util.LogUtil;
import r0.BannerAdLayout;

import java.lang.reflect.Constructor;

/**
 * @description： banner 广告控制器
 */
public class BannerAdController extends DAUBannerWaterFallController implements AdRequestParams {
    private Context ctx;
    private BannerAdCallback callbackListener;
    private BannerAdLayout adView;
    /**
     * Key used as the AdType of both this controller and its config, and to look up the registered
     * adapter classes in AdManager.
     */
    private final String BANNER_AD_TYPE_KEY = "banner";

    /**
     * Config, type and adapter classes are all assigned before super.init(ctx), which runs last.
     */
    public BannerAdController(BannerAdConfig bannerAdConfig, Context ctx, BannerAdCallback callbackListener) {
        config = bannerAdConfig;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = BANNER_AD_TYPE_KEY;
        bannerAdConfig.AdType = BANNER_AD_TYPE_KEY;
        adapters = AdManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
    }

    private void log(String s) {
        LogUtil.LogDByDebug("DAUBannerBaseBidController " + s);
    }

    /**
     * The held adapter reports its price and is finished, the layout is emptied and detached from
     * its parent, and adView is cleared, so the next show() always builds a fresh BannerAdLayout.
     * isCloseBanner is set last, which stops later successes from auto-displaying.
     */
    @Override
    public void close() {
        log(" close ");
        if (adapter != null) {
            log(" destory adapter plat：" + adapter.getAdPlatId());
            adapter.reportJhAdvPrice(); //上报jhcpm
            adapter.finish();
            adapter = null;
        }

        if (adView != null) {
            adView.removeAllViews();
            ViewGroup cacheBannerView = (ViewGroup) adView.getParent();
            if (cacheBannerView != null) {
                cacheBannerView.removeView(adView);
            }
            adView = null;
        }
        super.close();
        isCloseBanner = true;
    }

    public RelativeLayout getAdView() {
        return adView;
    }

    @Override
    public View getBannerRootView() {
        return adView;
    }

    /**
     * isCloseBanner starts true and only show() sets it false. isLoad makes load() start
     * loadBanner() at most once per controller, because nothing resets it.
     */
    private volatile boolean isCloseBanner = true;
    private volatile boolean isLoad = false;

    @Override
    public void load() {
        if (isLoad) {
            return;
        }
        isLoad = true;
        loadBanner();
    }

    /**
     * Looks up the public constructor taking (ViewGroup, Context, BannerAdConfig,
     * PlatDistribConfig, AdRequestParams) and passes the current adView, with this controller as
     * the request-params host. Any failure, including a missing constructor or a class that is not
     * a BannerAdapterBase, is printed and yields null.
     */
    @Override
    public BaseAdAdapter newDAUAdsdapter(Class<?> adapterClz, PlatDistribConfig platDistribConfig) {
        BaseAdAdapter instance = null;
        try {
            Constructor declaredConstructor = adapterClz.getConstructor(new Class[]{
                    ViewGroup.class,
                    Context.class,
                    BannerAdConfig.class,
                    PlatDistribConfig.class,
                    AdRequestParams.class
            });
            instance = (BannerAdapterBase) declaredConstructor.newInstance(new Object[]{
                    adView,
                    ctx,
                    config,
                    platDistribConfig,
                    this
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void notifyReceiveAdFailed(String error) {
        callbackListener.onReceiveAdFailed(error);
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            adapter.onBackPressed();
        }
    }

    /**
     * Only client-to-server bidding adapters with a positive price reach onC2SBidPrice. A null
     * adapter, a non-C2S adapter or a price of 0 is logged and dropped.
     */
    @Override
    public void onBidPrice(final BannerAdapterBase adapter) {
        if (adapter == null || !adapter.isC2SBidding() || adapter.getAdPrice() <= 0) {
            log("onBidPrice adapter " + adapter + " adapter null  or  no c2s bid  or  price <= 0");
            return;
        }

        onC2SBidPrice(adapter);
    }

    @Override
    public void onClickAd(BannerAdapterBase adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(BannerAdapterBase adapter) {
        callbackListener.onCloseAd();
    }

    /**
     * The adapter leaves the requesting set but is not finished here, unlike on a regular failure.
     */
    @Override
    public void onReceiveAdFailDeadLineTimeOut(BannerAdapterBase adapter) {
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        checkBannerAllRequestFail();
    }

    /**
     * When error equals REQUEST_TIME_OUT, the adapter stays in the requesting set and is not
     * finished; any other error removes and finishes it. Only non-bidding adapters report a failed
     * step to the waterfall, and the all-failed check runs last in every case.
     */
    @Override
    public void onReceiveAdFailed(BannerAdapterBase adapter, String error) {
        log("onReceiveAdFailed adapter " + adapter.getAdPlatId() + " error " + error);

        // 非等待截止时间的错误 才销毁
        if (!TextUtils.equals(BaseAdAdapter.REQUEST_TIME_OUT, error)) {
            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
            adapter.finish();
        }

        if (!adapter.isBidding()) {
            notifyWFReqCallBack(false);
        }
        checkBannerAllRequestFail();
    }

    /**
     * Moves the adapter from the requesting set into the cache under its platform id. Success is
     * reported to the waterfall only for adapters that are neither bidding nor timed out, and the
     * all-request-fail count is reset to 0.
     */
    @Override
    public void onReceiveAdSuccess(BannerAdapterBase adapter) {
        log("onReceiveAdSuccess adapter " + adapter.getAdPlatId());
        callbackListener.onReceiveAdSuccess();

        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        cacheBannerAdapters.put(adapter.getAdPlatId(), adapter);

        if (!adapter.isBidding() && !adapter.isTimeOut()) {
            notifyWFReqCallBack(true);
        }

        setAllRequestFailCount(0);

        // 缓存banner 展示 ， 立即显示
        if (!isCloseBanner) {
            checkNeedShowBanner();
        }
    }

    /**
     * When the layout, context or config is missing, the call returns without adopting the
     * adapter. Otherwise the previously held adapter reports its price and is finished before this
     * one becomes the held adapter.
     */
    @Override
    public void onShowAd(final BannerAdapterBase adapter) {
        log("onShowAd");
        if (adView == null || ctx == null || config == null) {
            return;
        }
        //显示前检查上一个有没有销毁
        if (this.adapter != null) {
            log("onShowAd destory last show banner：" + adapter.getAdPlatId());
            this.adapter.reportJhAdvPrice(); //上报jhcpm
            this.adapter.finish();
            this.adapter = null;
        }

        this.adapter = adapter;
        callbackListener.onShowAd();
        log("onShowAd show adapter " + adapter.getAdPlatId());
    }

    /**
     * Sets canOnResume so that the next resume() may redisplay a cached banner.
     */
    @Override
    public void pause() {
        log(" pause ");
        if (adapter != null) {
            adapter.onPause();
        }
        super.close();
        canOnResume = true;
    }

    private volatile boolean canOnResume = false;

    /**
     * Redisplays only if pause() ran since the last resume and the banner has not been closed.
     * canOnResume is then cleared, so a repeated resume() without a pause does nothing extra.
     */
    @Override
    public void resume() {
        log(" resume ");
        if (adapter != null) {
            adapter.onResume();
        }

        if (canOnResume && !isCloseBanner) {
            super.close();
            showCacheBanner();
        }
        canOnResume = false;
    }

    /**
     * close() runs first and always clears adView, so each call shows into a new BannerAdLayout
     * before pulling from cache. It also raises the AdManager fbBannerRota flag.
     */
    @Override
    public void show() {
        log("show banner");
        close();
        if (adView == null) {
            adView = new BannerAdLayout(ctx);
        }
        adView.setVisibility(View.VISIBLE);
        isCloseBanner = false;
        AdManager.getInstance().fbBannerRota = true;
        showCacheBanner();
    }

    public void show(boolean reload) {
        show();
    }
}
