/*
 * Java side of a native bridge that declares three JNI entry points for module messaging and named
 * calls. Each helper checks the app type: SDK builds call the native method on this instance, and
 * other builds forward to the object returned by com.common.UserAppEnv.getAppEnv(). The static
 * methods delegate to that same-named class in the parent package. @Keep stops the shrinker from
 * renaming or removing the class, so the native method names still resolve.
 */
package com.common.common;

import core.AppContextHolder;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {

    public static final String TAG = "COM-UserAppEnv";

    public static UserAppEnv appJni;

    public static Context appContext;

    public native String sendAndRecvByClient(String nativeModuleId, String sendData, String functionName, int recvDelay);
    public native boolean sendDataByClient(String nativeModuleId, String sendData, String functionName, int recvDelay);
    public native Object jniCall(String name, Object arg);

    /**
     * Fully qualified name, so this calls the parent-package class of the same simple name, not
     * itself.
     */
    public static synchronized com.common.UserAppEnv getAppEnv() {
        return com.common.UserAppEnv.getAppEnv();
    }

    public static Context getAppMain() {
        return com.common.UserAppEnv.getAppMain();
    }

    /**
     * Same dispatch in all three helpers; results come back as Object, so callers must cast to
     * String, Boolean or the jniCall result type.
     */
    public Object sendAndRecvByClientHelper(String nativeModuleId, String sendData, String functionName, int recvDelay) {
        if(AppType.SDK.equals(AppContextHolder.getAppType())) {
            return sendAndRecvByClient(nativeModuleId, sendData, functionName, recvDelay);
        } else {
            return getAppEnv().sendAndRecvByClient(nativeModuleId, sendData, functionName, recvDelay);
        }
    }

    /**
     * The boolean result is boxed to Boolean on return.
     */
    public Object sendDataByClientHelper(String nativeModuleId, String sendData, String functionName, int recvDelay) {
        if(AppType.SDK.equals(AppContextHolder.getAppType())) {
            return sendDataByClient(nativeModuleId, sendData, functionName, recvDelay);
        } else {
            return getAppEnv().sendDataByClient(nativeModuleId, sendData, functionName, recvDelay);
        }
    }

    public Object jniCallHelper(String name, Object arg) {
        if(AppType.SDK.equals(AppContextHolder.getAppType())) {
            return jniCall(name, arg);
        } else {
            return getAppEnv().jniCall(name, arg);
        }
    }

    public static void initStaticLibrary(Context mainCtx) {
        com.common.UserAppEnv.initStaticLibrary(mainCtx);
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }
}
