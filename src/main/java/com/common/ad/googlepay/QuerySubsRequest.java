/*
 * Holds the fields of a subscription status query, filled through setters. There are no getters,
 * so only reflection reads the fields. With gson's default naming, each field name is its JSON
 * key, and renaming a field changes the body that is sent.
 */
package com.common.ad.googlepay;

import java.util.List;

/** Body of the subscription status query (sent as gson JSON). */
public class QuerySubsRequest {

    private String pkg;
    /**
     * Fields that are never set stay null, and gson by default leaves null fields out of the JSON.
     */
    private List<QueryItem> spList;
    private String dbtId;
    private String gameId;
    private String appVer;
    private String chnl;
    private String model;
    private String osVer;
    private String deviceId;
    private String instVer;

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSpList(List<QueryItem> spList) {
        this.spList = spList;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstVer(String instVer) {
        this.instVer = instVer;
    }

    /** One subscription to ask about: its product id and the token of its purchase. */
    public static class QueryItem {

        /**
         * Final and set only by the constructor; gson reads them through reflection despite there
         * being no getters.
         */
        private final String productId;
        private final String purchaseToken;

        public QueryItem(String productId, String purchaseToken) {
            this.productId = productId;
            this.purchaseToken = purchaseToken;
        }
    }
}
