// Stand-in for the AppLovin SDK's AppLovinSdkUtils, written for this project's tests.
package com.applovin.sdk;

import android.content.Context;

/** Size helpers. */
public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** dp to pixels with the context's display density. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** An ad size; only its height (dp) is read. */
    public static final class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
