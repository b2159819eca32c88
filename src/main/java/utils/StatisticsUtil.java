package utils;

import java.util.HashMap;
import java.util.Map;

import report.ReportManager;

/**
 * Statistics events of the app, sent through the report sender.
 */
public class StatisticsUtil {

    /** Sends the event's values with "event" = name. */
    public static void onEvent(String name, Map<String, Object> values) {
        Map<String, Object> map = new HashMap<>(values);
        map.put("event", name);
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }
}
