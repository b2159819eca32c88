package tracking;

import java.util.HashMap;
import java.util.Map;

import report.ReportManager;

/** Events of a purchase-flow launch, sent through the report sender. */
public class PurchaseFlowTracker {

    /**
     * Reason passed with a failed launch. The pay code hands the tracker no billing result, so it
     * stays empty unless the caller sets it.
     */
    public static String launchFailedReason = "";

    public static void onLaunchResult(boolean success, String type) {
        send("purchase_launch_result", success, type, null);
    }

    public static void onLaunchResultWithReason(boolean success, String type, String reason) {
        send("purchase_launch_result_reason", success, type, reason);
    }

    public static void onLaunchSuccess(String type) {
        send("purchase_launch_success", true, type, null);
    }

    public static void onLaunchFailure(boolean success, String type, String reason) {
        send("purchase_launch_failure", success, type, reason);
    }

    private static void send(String event, boolean success, String type, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("event", event);
        map.put("success", String.valueOf(success));
        map.put("type", type);
        if (reason != null) {
            map.put("reason", reason);
        }
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }
}
