/*
 * Lazily creates one shared instance. initPlatforSDK splits FIRSTID at commas and initialises the
 * Mintegral SDK with the first two parts as app id and app key. It passes the SDK's success or
 * failure on to OnInitSuccess or OnInitFaile, and keeps a failure's text in initErrorMsg.
 */
package com.ads.adapters;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

/**
 * Singleton that initialises the Mintegral SDK. The adapters pass their whole
 * "appId,appKey,unitId" string as the first id.
 */
public class MintegralInitManager extends BaseSdkInitManager {
    private static volatile MintegralInitManager instance;

    private MintegralInitManager() {
        TAG = "MintegralInitManager ";
    }

    public static MintegralInitManager getInstance() {
        if (instance == null) {
            synchronized (MintegralInitManager.class) {
                if (instance == null) {
                    instance = new MintegralInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        // A null FIRSTID becomes an empty array. For example, "123,abc,456" gives app id "123" and
        // app key "abc"; the third part is not used here.
        String[] ids = FIRSTID == null ? new String[0] : FIRSTID.split(",");
        // With fewer than two parts the SDK is never called, and the missing ids are reported
        // together with the raw FIRSTID.
        if (ids.length < 2) {
            initErrorMsg = "app id and app key needed: " + FIRSTID;
            OnInitFaile(initErrorMsg);
            return;
        }
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> map = sdk.getMBConfigurationMap(ids[0], ids[1]);
        sdk.init(map, ctx.getApplicationContext(), new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onInitFail(String errorMsg) {
                initErrorMsg = errorMsg;
                OnInitFaile(errorMsg);
            }
        });
    }
}
