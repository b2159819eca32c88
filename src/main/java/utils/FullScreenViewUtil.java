/*
 * Lays a transparent view over the whole window of an Activity context so that a press anywhere
 * reaches a CloseListener. addFullScreenView drops any overlay this instance still holds, adds a
 * new one to the decor view and keeps it in overlay; removeFullScreenView detaches it and clears
 * the field.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transparent overlay over the whole activity; a touch on it calls onTouchCloseAd().
 */
public class FullScreenViewUtil {

    private final Context context;
    private View overlay;

    public FullScreenViewUtil(Context context) {
        this.context = context;
    }

    /** Adds the overlay on top of the activity's window (replacing one already added). */
    public void addFullScreenView(final CloseListener listener) {
        // A context that is not an Activity, or has no window, adds nothing, and an overlay added
        // earlier stays in place.
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return;
        }
        removeFullScreenView();
        View view = new View(context);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onTouchCloseAd();
                }
                // Returning true consumes every touch, not just the press-down, so nothing beneath
                // the overlay receives input while it is attached.
                return true;
            }
        });
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = view;
    }

    /** Removes the overlay, if any. */
    public void removeFullScreenView() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    public interface CloseListener {
        void onTouchCloseAd();
    }
}
