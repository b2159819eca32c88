package com.adv.core;

import java.util.HashMap;

import report.ReportManager;

/**
 * The app-facing ads facade; the ads code reports the eCPM of every won or shown ad to it.
 */
public class AdsManager {

    private static volatile AdsManager instance;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private AdsManager() {
    }

    /**
     * Sends the eCPM of an ad of this zone type as an "ecpm" event.
     */
    public void ecpmCallBack(int adzType, double price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", "ecpm");
        map.put("adzType", adzType);
        map.put("price", price);
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }
}
