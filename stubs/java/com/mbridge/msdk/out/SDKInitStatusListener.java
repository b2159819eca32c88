// Stand-in for the Mintegral SDK's SDKInitStatusListener, written for this project's tests.
package com.mbridge.msdk.out;

/** Result of the SDK init. */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
