/*
 * Keeps one process-wide list of error messages behind a lazily created singleton and turns it
 * into a JSON array string with Gson.
 */
package tools;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Error messages collected for the ad reports.
 */
public class ErrorMsgManager {

    /**
     * The field is volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ErrorMsgManager instance;

    private final List<String> errorMsgs = new ArrayList<>();

    private ErrorMsgManager() {
    }

    public static ErrorMsgManager getInstance() {
        if (instance == null) {
            synchronized (ErrorMsgManager.class) {
                if (instance == null) {
                    instance = new ErrorMsgManager();
                }
            }
        }
        return instance;
    }

    /** The collected messages as a JSON array. */
    public synchronized String getErrorMsgJson() {
        // The method holds the instance lock while Gson walks the list.
        return new Gson().toJson(errorMsgs);
    }
}
