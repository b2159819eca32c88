package report;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports a caught or uncaught exception through the report sender.
 */
public class CrashReporter {

    /** Sends "event" = "crash" with the exception's class, message and stack trace. */
    public static void report(Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        Map<String, Object> map = new HashMap<>();
        map.put("event", "crash");
        map.put("exception", ex.getClass().getName());
        map.put("message", ex.getMessage());
        map.put("stack", stack.toString());
        ReportManager.getInstance().reportSever(ReportManager.getInstance().getParam(map));
    }
}
