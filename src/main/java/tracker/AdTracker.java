package tracker;

import java.util.HashMap;

import report.ReportManager;

/**
 * Sends the events of an interstitial (click, close, full-screen open, impression, pause, play,
 * view-through) as event "ad_track" through the report sender, with the ad's class name.
 */
public class AdTracker {

    public static void trackClick(Object source, Object ad) {
        track("click", ad);
    }

    public static void trackClose(Object source, Object ad) {
        track("close", ad);
    }

    public static void trackFullScreenOpen(Object source, Object ad) {
        track("full_screen_open", ad);
    }

    public static void trackImpression(Object source, Object ad) {
        track("impression", ad);
    }

    public static void trackPause(Object source, Object ad) {
        track("pause", ad);
    }

    public static void trackPlay(Object source, Object ad) {
        track("play", ad);
    }

    public static void trackViewThrough(Object source, Object ad) {
        track("view_through", ad);
    }

    private static void track(String action, Object ad) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", "ad_track");
        map.put("action", action);
        map.put("ad", ad == null ? "" : ad.getClass().getSimpleName());
        ReportManager rm = ReportManager.getInstance();
        rm.reportSever(rm.getParam(map));
    }
}
