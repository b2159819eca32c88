// Stand-in for the Five SDK's FiveAdErrorCode, written for this project's tests.
package com.five_corp.ad;

/** Why a load or a show failed. */
public enum FiveAdErrorCode {
    NO_AD(1),
    INVALID_STATE(2);

    public final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }
}
