// Stand-in for AppLovin MAX's MaxError, written for this project's tests.
package com.applovin.mediation;

/** A load or display error. */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
