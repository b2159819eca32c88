package r0;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The container of the banner ad that the caller attaches to its UI.
 */
public class BannerAdLayout extends RelativeLayout {

    public BannerAdLayout(Context context) {
        super(context);
    }
}
