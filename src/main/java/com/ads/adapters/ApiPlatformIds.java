package com.ads.adapters;

import java.util.HashMap;
import java.util.Map;

/**
 * Platforms served by the generic API adapter (the adapter class registered under platform id 0):
 * getApiIds gives the ids of such a platform, null for every other platform. No API adapter is
 * part of this build, so the table is empty.
 */
public class ApiPlatformIds {

    private static final Map<Integer, int[]> API_PLATFORMS = new HashMap<>();

    private ApiPlatformIds() {
    }

    /** The ids of an API platform; null when platId is not one. */
    public static Object getApiIds(int platId) {
        return API_PLATFORMS.get(platId);
    }
}
