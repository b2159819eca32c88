/*
 * Reads the screen size in pixels and converts dp to px, all from the context's display metrics.
 */
package screen;

import android.content.Context;

/**
 * Screen size and dp conversion.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp to px, rounded. */
    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
