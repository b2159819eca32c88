/*
 * Turns one ad revenue event into a map of named values and hands it to ReportManager, which
 * builds the request parameters with getParam and sends them with reportSever. AdRevenueBean
 * carries the event. Its revenue, platform id, zone code, network name and value are fixed when it
 * is constructed. The creative ids, the invalid-revenue flag and the precision type are set
 * afterwards and are sent as they stand when the report is made, which is null or false for any
 * never set.
 */
package utils;

import java.util.HashMap;

import report.ReportManager;

/**
 * Reports the per-impression revenue of MAX fills through the report sender.
 */
public class RevenueReporter {

    private static volatile RevenueReporter instance;

    private RevenueReporter() {
    }

    /**
     * Double-checked lazy creation: the volatile field lets other threads see only a fully built
     * instance, and the lock is taken only while the field is still null.
     */
    public static RevenueReporter getInstance() {
        if (instance == null) {
            synchronized (RevenueReporter.class) {
                if (instance == null) {
                    instance = new RevenueReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Sends event "ad_revenue" with the bean; canReportPurchase (the zone's price filter passed)
     * goes with it.
     */
    public void reportMaxAppPurchase(AdRevenueBean bean, boolean canReportPurchase) {
        // A null bean sends nothing at all, not even canReportPurchase.
        if (bean == null) {
            return;
        }
        // Each bean field goes under its own name except precisionTypeStr, which is sent as
        // "precisionType"; the map is built fresh for each call.
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", "ad_revenue");
        map.put("revenue", bean.revenue);
        map.put("platId", bean.platId);
        map.put("adzCode", bean.adzCode);
        map.put("networkName", bean.networkName);
        map.put("value", bean.value);
        map.put("creativeId", bean.creativeId);
        map.put("creativeIdPrimary", bean.creativeIdPrimary);
        map.put("invalidRevenue", bean.invalidRevenue);
        map.put("precisionType", bean.precisionTypeStr);
        map.put("canReportPurchase", canReportPurchase);
        ReportManager rm = ReportManager.getInstance();
        rm.reportSever(rm.getParam(map));
    }

    /** One revenue event of an ad. */
    public static class AdRevenueBean {
        private final double revenue;
        private final int platId;
        private final String adzCode;
        private final String networkName;
        /** An int the caller adds (sent as "value"); 0 with the four-argument constructor. */
        private final int value;
        private String creativeId;
        private String creativeIdPrimary;
        private boolean invalidRevenue;
        private String precisionTypeStr;

        /**
         * Left unset, creativeId, creativeIdPrimary and precisionTypeStr are null and
         * invalidRevenue is false, and they are put in the map that way.
         */
        public AdRevenueBean(double revenue, int platId, String adzCode, String networkName) {
            this(revenue, platId, adzCode, networkName, 0);
        }

        public AdRevenueBean(double revenue, int platId, String adzCode, String networkName, int value) {
            this.revenue = revenue;
            this.platId = platId;
            this.adzCode = adzCode;
            this.networkName = networkName;
            this.value = value;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public void setCreativeIdPrimary(String creativeIdPrimary) {
            this.creativeIdPrimary = creativeIdPrimary;
        }

        public void setInvalidRevenue(boolean invalidRevenue) {
            this.invalidRevenue = invalidRevenue;
        }

        public void setPrecisionTypeStr(String precisionTypeStr) {
            this.precisionTypeStr = precisionTypeStr;
        }
    }
}
