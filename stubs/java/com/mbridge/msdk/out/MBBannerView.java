// Stand-in for the Mintegral SDK's MBBannerView, written for this project's tests. A real
// FrameLayout: a load fills unless stubs/data/networks.properties says nofill.<unitId>=true;
// once loaded and attached to a window it logs the impression; a click on it reports onClick.
package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import stubdata.NetworkData;

/** A Mintegral banner view. */
public class MBBannerView extends FrameLayout {
    private String unitId;
    private MBridgeIds ids;
    private BannerAdListener listener;
    private String requestId = "";
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(unitId);
    }

    /** The stand-in shows no close button. */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    /** The stand-in never refreshes on its own. */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Loads by the SDK's own request. */
    public void load() {
        startLoad(NetworkData.fills(unitId));
    }

    /** Loads from a won bid's token; an empty token brings no ad. */
    public void loadFromBid(String bidToken) {
        startLoad(!TextUtils.isEmpty(bidToken) && NetworkData.fills(unitId));
    }

    public String getRequestId() {
        return requestId;
    }

    /** Nothing plays in the stand-in's banner. */
    public void onPause() {
    }

    /** Nothing plays in the stand-in's banner. */
    public void onResume() {
    }

    /** Drops the ad and the listener. */
    public void release() {
        loaded = false;
        listener = null;
    }

    private void startLoad(boolean filled) {
        NetworkData.post(() -> {
            loaded = filled;
            impressed = false;
            if (filled) {
                requestId = NetworkData.nextId("mtg-" + unitId);
                if (listener != null) {
                    listener.onLoadSuccessed(ids);
                }
                NetworkData.post(this::impression);
            } else if (listener != null) {
                listener.onLoadFailed(ids, "no fill");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetworkData.post(this::impression);
    }

    /** Logs the impression of the loaded banner once it is on screen, once per load. */
    private void impression() {
        if (!loaded || impressed || !isAttachedToWindow()) {
            return;
        }
        impressed = true;
        if (listener != null) {
            listener.onLogImpression(ids);
        }
    }
}
