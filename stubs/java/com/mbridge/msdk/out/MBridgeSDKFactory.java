// Stand-in for the Mintegral SDK's MBridgeSDKFactory, written for this project's tests.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/** Hands out the one SDK instance. */
public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
