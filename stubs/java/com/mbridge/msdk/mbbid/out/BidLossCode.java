// Stand-in for the Mintegral SDK's BidLossCode, written for this project's tests.
package com.mbridge.msdk.mbbid.out;

/** Why a bid lost, as sent with a loss notice. */
public class BidLossCode {
    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("bid price not highest");
    }

    @Override
    public String toString() {
        return reason;
    }
}
