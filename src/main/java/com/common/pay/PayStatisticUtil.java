package com.common.pay;

import java.util.HashMap;
import java.util.Map;

import report.ReportManager;

/** Statistics of the pay module, sent through the report sender. */
public class PayStatisticUtil {

    private static final PayStatisticUtil INSTANCE = new PayStatisticUtil();

    public static PayStatisticUtil getInstance() {
        return INSTANCE;
    }

    /** Records that the purchase flow of productId (product type type) is being launched. */
    public void initiatePurchaseFlowStatistic(String productId, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("event", "initiate_purchase_flow");
        map.put("productId", productId);
        map.put("type", type);
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }
}
