package com.ads.adapters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of MAX interstitials that were still loading when their C2S request timed
 * out; a later request of the same placement takes the instance over.
 */
public class MaxAdCacheManager {

    private static final Map<String, CachedMaxAd> MAX_ADS = new ConcurrentHashMap<>();

    private MaxAdCacheManager() {
    }

    public static CachedMaxAd getMaxAds(String key) {
        return MAX_ADS.get(key);
    }

    public static void putMaxAds(String key, CachedMaxAd ad) {
        MAX_ADS.put(key, ad);
    }

    public static void removeMaxAds(String key) {
        MAX_ADS.remove(key);
    }
}
