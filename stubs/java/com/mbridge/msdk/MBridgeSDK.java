// Stand-in for the Mintegral SDK's MBridgeSDK, written for this project's tests. Initialisation
// always succeeds; its callback is posted on the main looper.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import stubdata.NetworkData;

/** The SDK entry point (from MBridgeSDKFactory). */
public class MBridgeSDK {
    /** The app id and key as the init call takes them. */
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Initialises the SDK; the listener hears success on the main looper. */
    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        NetworkData.post(() -> {
            if (listener != null) {
                listener.onInitSuccess();
            }
        });
    }
}
