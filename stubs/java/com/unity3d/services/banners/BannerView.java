// Stand-in for the Unity Ads SDK's BannerView, written for this project's tests. A real
// FrameLayout: a load fills unless stubs/data/networks.properties says nofill.<placementId>=true;
// once loaded and attached to a window it reports onBannerShown; a click on it reports onBannerClick.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import stubdata.NetworkData;

/** A Unity banner view; callbacks are posted on the main looper. */
public class BannerView extends FrameLayout {
    private final String placementId;
    private IListener listener;
    private boolean loaded;
    private boolean shown;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onBannerClick(this);
            }
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Loads: onBannerLoaded(this), or onBannerFailedToLoad. */
    public void load() {
        NetworkData.post(() -> {
            loaded = NetworkData.fills(placementId);
            shown = false;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onBannerLoaded(this);
                NetworkData.post(this::shown);
            } else {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill for " + placementId));
            }
        });
    }

    /** Drops the ad and the listener. */
    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetworkData.post(this::shown);
    }

    /** The banner is on screen: onBannerShown, once per load. */
    private void shown() {
        if (!loaded || shown || !isAttachedToWindow()) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onBannerShown(this);
        }
    }

    /** Banner events. */
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    /** An {@link IListener} that ignores every event; override the ones needed. */
    public static class Listener implements IListener {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }
    }
}
