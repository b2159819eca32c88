package report;

import java.util.HashMap;

/**
 * Sends the ad report parameters as an "ad_event" through the report sender.
 */
public class EventReporter {

    private static volatile EventReporter instance;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /** Sends the parameters (they carry the "upType") with event "ad_event". */
    public void reportEventSever(HashMap<String, Object> params) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", "ad_event");
        if (params != null) {
            map.putAll(params);
        }
        ReportManager rm = ReportManager.getInstance();
        rm.reportSever(rm.getParam(map));
    }
}
