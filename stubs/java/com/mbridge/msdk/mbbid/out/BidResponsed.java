// Stand-in for the Mintegral SDK's BidResponsed, written for this project's tests. Win and loss
// notices are written to the log (tag "MintegralBid").
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

/** A bid answer: its price and the token the ad is then loaded from. */
public class BidResponsed {
    private static final String TAG = "MintegralBid";

    private final String price;
    private final String bidToken;

    BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    /** The price as the SDK gives it (USD x 1000). */
    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendWinNotice(Context context) {
        Log.i(TAG, "win notice " + bidToken + " price " + price);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.i(TAG, "loss notice " + bidToken + " price " + price + " reason " + code);
    }
}
