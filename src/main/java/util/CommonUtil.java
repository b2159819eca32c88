package util;

import android.content.Context;

import java.util.Map;

import common.ConfigStore;
import core.AppContextHolder;
import screen.DisplayUtils;

/**
 * Helpers of the MAX revenue reports and banners.
 */
public class CommonUtil {

    /**
     * Whether the revenue passes the zone's price filter: the filter maps a network key (see
     * getAdzPlatByName) to the highest revenue per impression that is still reported. Without a
     * filter for the key every revenue passes.
     */
    public static boolean canReportPurchase(double revenue, String adzPlat, Map<String, Double> priceFilterMap) {
        if (priceFilterMap == null || adzPlat == null) {
            return true;
        }
        Double max = priceFilterMap.get(adzPlat);
        return max == null || revenue <= max;
    }

    /** The key of a MAX network name in the zone's price filter: the name itself ("" for null). */
    public static String getAdzPlatByName(String networkName) {
        return networkName == null ? "" : networkName;
    }

    /**
     * Bottom margin in px under AdMob / Google Ad Manager banners shown through MAX: the setting
     * ADMOB_BANNER_BOTTOM_MARGIN_DP in dp.
     */
    public static int getAdmobBannerBottomMargin() {
        int dp = ConfigStore.getInstance().getInt("ADMOB_BANNER_BOTTOM_MARGIN_DP", 0);
        Context ctx = AppContextHolder.getAppContext();
        if (dp <= 0 || ctx == null) {
            return 0;
        }
        return DisplayUtils.dip2px(ctx, dp);
    }
}
