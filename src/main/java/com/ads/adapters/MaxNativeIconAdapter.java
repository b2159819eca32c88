/*
 * startRequestAd checks the first unit id and the activity, then has MaxSdkManager initialise the
 * SDK with MAX as mediation provider. Only the init callback starts loadAd. loadAd first drops any
 * earlier ad, then a MaxNativeAdLoader fills ecpm, the creative id and a one-icon native view
 * before success or failure is reported. startShowAd attaches that view on the UI thread.
 * clearIcon, which onFinishClearCache also runs, detaches the view and destroys the loader and the
 * ad.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import callback.IconListener;
import config.IconConfig;
import config.PlatDistribConfig;
import screen.DisplayUtils;
import util.LogUtil;

/**
 * Icon ad on AppLovin MAX native: loads a native ad of the unit in adIdVals (first id), renders
 * its icon into a small native ad view and shows that view over the activity. A click on it is
 * reported; the icon stays until the adapter is finished.
 */
public class MaxNativeIconAdapter extends IconAdapter {

    public final static int ADPLAT_ID = 760;
    /**
     * Width and height of the square icon view, converted to pixels in createIconAdView.
     */
    private static final int ICON_SIZE_DP = 60;

    /**
     * The loader, the loaded ad and the view are filled during a load and nulled together in
     * clearIcon.
     */
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd loadedNativeAd;
    private MaxNativeAdView iconAdView;
    /**
     * Revenue of the loaded ad; loadAd resets it to 0, so a failed load offers no price.
     */
    private double ecpm = 0;

    public MaxNativeIconAdapter(Context context, IconConfig iconConfig, PlatDistribConfig platConfig, IconListener listener) {
        super(context, iconConfig, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Only the first id is used; for example "a,b" gives pid "a". "," splits to an empty
        // array, which the length check catches, and "" splits to one empty element, which the
        // isEmpty check catches.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) return false;
        final String pid = ids[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx must be an Activity, or the cast throws; a finishing activity gets no request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // MaxSdkManager.InitAtRequest always returns true, so this line never stops the request.
        if (!MaxSdkManager.getInstance().InitAtRequest()) return false;
        MaxSdkManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseSdkInitManager.SdkInitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                // The activity may have finished while the SDK was initialising.
                if (ctx == null || ((Activity) ctx).isFinishing()) return;
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail("init fail " + msg);
            }
        });
        // true means the request has started, not that an ad has arrived; the load runs only from
        // onInitSucceed.
        return true;
    }

    private void loadAd(String pid) {
        // Destroys the previous loader, ad and view before a new loader is made, so two of them
        // are never alive at once.
        clearIcon();
        ecpm = 0;
        setCreativeId("");
        nativeAdLoader = new MaxNativeAdLoader(pid, ctx);
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                setCreativeId(creativeId);
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                log("onNativeAdLoaded " + ad);
                // nativeAdLoader is null when clearIcon ran while this load was pending, so a late
                // result is reported as a failure and not rendered.
                if (ad == null || nativeAdLoader == null) {
                    notifyRequestAdFail("");
                    return;
                }
                ecpm = ad.getRevenue();
                loadedNativeAd = ad;
                iconAdView = createIconAdView();
                // Binds the ad's icon into the view. Success is reported only after this, so
                // startShowAd finds a rendered view.
                nativeAdLoader.render(iconAdView, ad);
                notifyRequestAdSuccess();
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                log("onNativeAdLoadFailed " + maxError.getMessage());
                notifyRequestAdFail(maxError.getMessage());
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                log("onNativeAdClicked");
                // Clicks are only reported; the icon stays on screen.
                notifyClickAd();
            }
        });
        nativeAdLoader.loadAd();
    }

    /**
     * A native ad view whose only asset is the icon.
     */
    private MaxNativeAdView createIconAdView() {
        FrameLayout layout = new FrameLayout(ctx);
        ImageView iconView = new ImageView(ctx);
        // The generated id lets the binder find the icon inside the layout, which holds no other
        // view.
        int iconViewId = View.generateViewId();
        iconView.setId(iconViewId);
        int size = DisplayUtils.dip2px(ctx, ICON_SIZE_DP);
        layout.addView(iconView, new FrameLayout.LayoutParams(size, size));
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layout)
                .setIconImageViewId(iconViewId)
                .build();
        return new MaxNativeAdView(binder, ctx);
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Checked before posting; the runnable runs later and checks only the view.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when no ad has loaded yet or clearIcon has run since.
                if (iconAdView == null) {
                    return;
                }
                // A view can have only one parent, so detaching it first lets a repeated show add
                // it again without addView throwing.
                if (iconAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) iconAdView.getParent()).removeView(iconAdView);
                }
                ((Activity) ctx).addContentView(iconAdView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                notifyShowAd();
            }
        });
    }

    @Override
    public double getSDKPrice() {
        // For example, an ecpm of 0.002 returns 0.002, and a negative ecpm returns 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        clearIcon();
    }

    private void clearIcon() {
        // Each step checks for null, so this can run more than once. The ad is destroyed through
        // the loader before the loader itself.
        if (iconAdView != null && iconAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconAdView.getParent()).removeView(iconAdView);
        }
        iconAdView = null;
        if (nativeAdLoader != null) {
            if (loadedNativeAd != null) {
                nativeAdLoader.destroy(loadedNativeAd);
            }
            nativeAdLoader.destroy();
        }
        nativeAdLoader = null;
        loadedNativeAd = null;
    }

    private void log(String msg) {
        // Each line carries the platId and the adapter kind.
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Max Native Icon " + msg);
    }
}
