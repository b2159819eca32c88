package com.common.ad.googlepay;

import java.util.List;

/** Answer of the subscription status query, parsed by gson. */
public class QuerySubsResponse {

    /** 0 = success. */
    public int code;
    public String msg;
    /** One status per queried subscription. */
    public List<SubsStatus> data;

    public static class SubsStatus {
        public String productId;
        /** Whether the subscription is active (paid and not expired). */
        public boolean active;
    }
}
