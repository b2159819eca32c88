/*
 * Builds a native-ad view tree in code and hands it back through a listener. NativeRenderBuilder
 * collects an optional host layout and a media aspect ratio. build() turns them into a
 * NativeRender, and render() posts the layout work to the main thread. layout() creates a
 * NativeAdInfo and fills a vertical column: a row of icon, title and ad choices, then the
 * description, a ratio-sized media frame and the call-to-action button. Each asset view is tagged
 * with one of the info's generated ids, so a network can find it by id.
 */
package render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rendered native-ad layout: the view that holds the asset views, and their ids, into which a
 * network binds the ad's title, description, icon, media, ad-choices and call to action.
 */
public class NativeAdInfo extends FrameLayout {

    /**
     * Each instance generates fresh ids, so the asset views of two rendered ads never share an id.
     * View.generateViewId values also avoid the ids of resource files.
     */
    private final int mediaViewResId = View.generateViewId();
    private final int titleResId = View.generateViewId();
    private final int descResId = View.generateViewId();
    private final int iconViewResId = View.generateViewId();
    private final int adchoiceViewResId = View.generateViewId();
    private final int actionResId = View.generateViewId();

    NativeAdInfo(Context context) {
        super(context);
    }

    public int getMediaViewResId() {
        return mediaViewResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescResId() {
        return descResId;
    }

    public int getIconViewResId() {
        return iconViewResId;
    }

    public int getAdchoiceViewResId() {
        return adchoiceViewResId;
    }

    public int getActionResId() {
        return actionResId;
    }

    /**
     * Builds a NativeRender. There is one native layout (icon, title and ad choices in a row, then
     * description, media and call to action); the render, media-layout and fix types select
     * nothing else. The ratio (width / height) sizes the media view.
     */
    public static class NativeRenderBuilder {
        /**
         * When this is null, layout() puts the column into a new FrameLayout.
         */
        private ViewGroup nativeAdLayout;
        /**
         * Media width divided by height. Zero (the default) or a negative value leaves the media
         * frame's height to its own content.
         */
        private float ratio;

        /**
         * Ignores its argument and only returns this, so the call can stay in a builder chain.
         */
        public NativeRenderBuilder setRenderType(int renderType) {
            return this;
        }

        public NativeRenderBuilder setMediaLayoutType(int mediaLayoutType) {
            return this;
        }

        public NativeRenderBuilder setFixType(int fixType) {
            return this;
        }

        /** The layout that receives the asset views (a new FrameLayout when none is set). */
        public NativeRenderBuilder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public NativeRenderBuilder setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        public NativeRender build(Context context) {
            return new NativeRender(context, nativeAdLayout, ratio);
        }
    }

    /** Lays out the native view on the main thread and reports it to the listener. */
    public static class NativeRender {
        private final Context context;
        private final ViewGroup nativeAdLayout;
        private final float ratio;

        NativeRender(Context context, ViewGroup nativeAdLayout, float ratio) {
            this.context = context;
            this.nativeAdLayout = nativeAdLayout;
            this.ratio = ratio;
        }

        /** Calls exactly one of onRenderSuccess / onRenderFail, later, on the main thread. */
        public void render(final NativeRenderListener listener) {
            // The work is posted even when already on the main thread, so the listener is never
            // called from inside render() itself.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        listener.onRenderFail("no context");
                        return;
                    }
                    NativeAdInfo info;
                    try {
                        info = layout();
                    } catch (RuntimeException e) {
                        // String.valueOf passes the text "null" rather than null when the
                        // exception has no message.
                        listener.onRenderFail(String.valueOf(e.getMessage()));
                        return;
                    }
                    listener.onRenderSuccess(info);
                }
            });
        }

        private NativeAdInfo layout() {
            NativeAdInfo info = new NativeAdInfo(context);
            // A supplied layout keeps its existing children and gets the column added after them.
            // Because it is then attached to info, it must not already have a parent.
            ViewGroup root = nativeAdLayout != null ? nativeAdLayout : new FrameLayout(context);

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setId(info.iconViewResId);
            // The icon is a 40 dp square. At density 3.0 that is 120 px, and the cast drops any
            // fraction.
            int iconSize = (int) (40 * context.getResources().getDisplayMetrics().density);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView title = new TextView(context);
            title.setId(info.titleResId);
            // Zero width with weight 1 gives the title whatever width the icon and the ad choices
            // leave.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            FrameLayout adChoices = new FrameLayout(context);
            adChoices.setId(info.adchoiceViewResId);
            row.addView(adChoices, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(row);

            TextView desc = new TextView(context);
            desc.setId(info.descResId);
            column.addView(desc);

            // Gets the builder's ratio, so its height is derived from its width in onMeasure.
            MediaFrame media = new MediaFrame(context, ratio);
            media.setId(info.mediaViewResId);
            column.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Button action = new Button(context);
            action.setId(info.actionResId);
            column.addView(action);

            root.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The info holds the root, so callers find the asset views through info using the
            // getter ids.
            info.addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return info;
        }
    }

    /** Media container whose height follows its width and the media's aspect ratio. */
    private static class MediaFrame extends FrameLayout {
        private final float ratio;

        MediaFrame(Context context, float ratio) {
            super(context);
            this.ratio = ratio;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is only derived when the ratio is positive and the width is measurable.
            // Ratio 0 would divide by zero, giving Infinity, which the cast turns into
            // Integer.MAX_VALUE. Under UNSPECIFIED the width size carries no real bound.
            if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                // Example: width 1080 px and ratio 1.91 give 1080 / 1.91 = 565.4, cast to 565 px.
                // The height is made EXACTLY, so the children are measured to it.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface NativeRenderListener {
        void onRenderFail(String msg);

        void onRenderSuccess(NativeAdInfo nativeAdInfo);
    }
}
