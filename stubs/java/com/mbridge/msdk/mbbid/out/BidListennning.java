// Stand-in for the Mintegral SDK's BidListennning, written for this project's tests.
package com.mbridge.msdk.mbbid.out;

/** Result of a client-side bid (main thread). */
public interface BidListennning {
    void onSuccessed(BidResponsed bidResponsed);

    void onFailed(String msg);
}
