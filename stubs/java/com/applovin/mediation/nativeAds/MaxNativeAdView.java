// Stand-in for AppLovin MAX's MaxNativeAdView, written for this project's tests: a real
// FrameLayout holding the caller's layout, whose text and icon views get the ad's assets on render.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** The view a native ad is rendered into. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View main = binder.mainView;
        if (main.getParent() instanceof ViewGroup) {
            ((ViewGroup) main.getParent()).removeView(main);
        }
        addView(main, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Puts the ad's texts and icon into the bound views. */
    void bind(MaxNativeAd ad) {
        setText(binder.titleTextViewId, ad.title);
        setText(binder.bodyTextViewId, ad.body);
        setText(binder.callToActionButtonId, ad.callToAction);
        View icon = find(binder.iconImageViewId);
        if (icon instanceof ImageView && ad.iconColor != null) {
            ((ImageView) icon).setImageDrawable(new ColorDrawable(Color.parseColor(ad.iconColor)));
        }
    }

    private void setText(int id, String text) {
        View v = find(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private View find(int id) {
        return id == View.NO_ID ? null : binder.mainView.findViewById(id);
    }
}
