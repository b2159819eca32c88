package com.ads.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import util.LogUtil;

/**
 * Base of the per-SDK init managers. initSDK answers at once when the SDK is initialised, queues
 * the listener while an init runs, and otherwise keeps the first id and starts the init
 * (initPlatforSDK), which ends in OnInitSuccess or OnInitFaile.
 */
public abstract class BaseSdkInitManager {

    /** Told once when the SDK init started by initSDK succeeded or failed. */
    public interface SdkInitListener {
        void onInitSucceed(Object msg);

        void onInitFail(Object err);
    }

    protected String TAG = "BaseSdkInitManager ";
    /** The id given to the initSDK call that started the init (the SDK's app id). */
    protected String FIRSTID = "";
    protected String initErrorMsg = "";

    private final List<SdkInitListener> listeners = new ArrayList<>();
    private boolean init = false;
    private boolean initializing = false;

    /** Performs the SDK init, then calls OnInitSuccess or OnInitFaile. */
    public abstract void initPlatforSDK(Context ctx);

    /** Pushes consent and age flags to the SDK. */
    public void updatePrivacyStates() {
    }

    /**
     * @param firstId  the SDK's id(s) for the init, kept in FIRSTID
     * @param listener may be null (the caller only starts the init)
     */
    public void initSDK(Context ctx, String firstId, SdkInitListener listener) {
        boolean answerNow;
        synchronized (this) {
            answerNow = init;
            if (!answerNow) {
                if (listener != null) {
                    listeners.add(listener);
                }
                if (initializing) {
                    log("initSDK: init running, listener queued");
                    return;
                }
                initializing = true;
                FIRSTID = firstId;
            }
        }
        if (answerNow) {
            if (listener != null) {
                listener.onInitSucceed("");
            }
            return;
        }
        log("initSDK id " + firstId);
        initPlatforSDK(ctx);
    }

    public synchronized boolean isInit() {
        return init;
    }

    public void OnInitSuccess(Object msg) {
        List<SdkInitListener> waiting;
        synchronized (this) {
            init = true;
            initializing = false;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        log("OnInitSuccess");
        for (SdkInitListener l : waiting) {
            l.onInitSucceed(msg);
        }
    }

    /** The init failed; the waiting listeners are told and a later initSDK tries again. */
    public void OnInitFaile(Object err) {
        List<SdkInitListener> waiting;
        synchronized (this) {
            initializing = false;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        log("OnInitFaile " + err + " " + initErrorMsg);
        for (SdkInitListener l : waiting) {
            l.onInitFail(err);
        }
    }

    public void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
