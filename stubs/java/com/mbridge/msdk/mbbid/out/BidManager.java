// Stand-in for the Mintegral SDK's BidManager, written for this project's tests. A unit bids
// the price stubs/data/networks.properties gives as bid.<unitId> (no key, or no fill: no bid).
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import stubdata.NetworkData;

/** Client-side bidding of one unit, and the buyer id for server-side bids. */
public class BidManager {
    private static final String BUYER_UID = UUID.randomUUID().toString();

    private final BannerBidRequestParams params;
    private BidListennning listener;

    public BidManager(BannerBidRequestParams params) {
        this.params = params;
    }

    /** The token a server-side bid request carries for this device. */
    public static String getBuyerUid(Context context) {
        return BUYER_UID;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    /** Bids; the listener hears onSuccessed with the price and a token, or onFailed. */
    public void bid() {
        String unitId = params.unitId;
        NetworkData.post(() -> {
            if (listener == null) {
                return;
            }
            String price = NetworkData.value("bid", unitId);
            if (NetworkData.fills(unitId) && !TextUtils.isEmpty(price)) {
                listener.onSuccessed(new BidResponsed(price, NetworkData.nextId("bid-" + unitId)));
            } else {
                listener.onFailed("no bid");
            }
        });
    }
}
