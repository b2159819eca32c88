package report;

import java.util.HashMap;

/**
 * Sends native feed events (e.g. the icon click) through the report sender.
 */
public class NativeFeedReporter {

    /**
     * Sends the event with its parameters. The two ints are sent as they come, as "value1" and
     * "value2" (their meaning is the caller's).
     */
    public static void reportEvent(String eventName, HashMap<String, Object> params, int value1, int value2) {
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("event", eventName);
        map.put("value1", value1);
        map.put("value2", value2);
        ReportManager rm = ReportManager.getInstance();
        rm.reportSever(rm.getParam(map));
    }
}
