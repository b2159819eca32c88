/*
 * Sorts crashes from any thread after init has installed it as the default uncaught-exception
 * handler. Socket errors are reported and a network message is shown. Finalizer-watchdog timeouts
 * are reported and swallowed. An OutOfMemoryError also sends memory statistics before the normal
 * path. That path shows a hint on its own Looper thread, then either hands the crash to the
 * previously installed handler or reports it, logs it, waits and kills the process. init must run
 * before a crash, because the handling paths read the stored context.
 */
package com.common.common;

import utils.StatisticsUtil;
import utils.MemoryUtil;
import util.LogUtil;

import core.AppContextHolder;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.utils.DevicesUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import report.CrashReporter;
import report.GameState;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppExceptionHandler instance;
    private Context context;
    /**
     * Handler that was installed before init; crashes on the normal path are passed on to it when
     * it is set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String watchdogName = "FinalizerWatchdogDaemon";
    private String timeoutText = "timed out";

    /**
     * The hint runs on a new thread that prepares its own Looper, because the crashing thread is
     * busy handling the exception. Looper.loop blocks that thread for good.
     */
    private void showErrorHint(final Throwable e) {
        if (e == null) {
            return;
        }
        final String message = e.getLocalizedMessage();
        new Thread("ShowErrorHintThread") {
            @Override
            public void run() {
                Looper.prepare();// 开启一个Looper
                LogUtil.d("COM-AppExceptionHandler", "程序出现异常：" + message);
                AppContextHolder.showHint(getContext(AppExceptionHandler.this), AppContextHolder.getAppContext().getString(R.string.exception_exist));
                Looper.loop();// 进循环（阻塞）
            }
        }.start();
    }

    /**
     * Converts memory sizes from bytes to MB before the int cast; for example, 4294967296 bytes
     * becomes 4096. After queuing the event, it sleeps 100 ms before returning.
     */
    private void reportLowMemory() {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put("exception_type", 8);
        kv.put("device_low_memory", MemoryUtil.isLowMemory(AppContextHolder.getAppContext()));
        kv.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(AppContextHolder.getAppContext()) / (1024 * 1024)));
        kv.put("device_avail_memory_size", (int) (DevicesUtils.getAvailMemory(AppContextHolder.getAppContext()) / (1024 * 1024)));
        kv.put("game_name", GameState.getInstance().getGameName());
        kv.put("mode_name", GameState.getInstance().getModeName());
        kv.put("mode_level", GameState.getInstance().getModeLevel());
        StatisticsUtil.onEvent("app_exception", kv);
        SystemClock.sleep(100);
    }

    public static AppExceptionHandler getInstance() {
        if (instance == null) {
            instance = new AppExceptionHandler();
        }
        return instance;
    }

    public static Context getContext(AppExceptionHandler handler) {
        return handler.context;
    }

    /**
     * AppContextHolder is set up only if it is still empty. The check against this keeps a
     * repeated init from saving this handler as defaultHandler, which would make the handler pass
     * each crash back to itself.
     */
    public void init(Context context) {
        this.context = context;
        if (AppContextHolder.getAppContext() == null) AppContextHolder.init(context);
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * The stack trace is rendered to a string first so logCrash can record it on the kill path.
     */
    public void handleException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteStream);
        ex.printStackTrace(printStream);
        final String stacktrace = new String(byteStream.toByteArray());

        // Returns without chaining or killing, so only the failing thread ends and the process
        // keeps running.
        if (ex instanceof SocketException) {
            LogUtil.d("COM-AppExceptionHandler", "网络连接出错");
            CrashReporter.report(ex);
            AppContextHolder.showMessage(context, AppContextHolder.getAppContext().getString(R.string.net_error), false);
            return;
        }
        // On the finalizer watchdog thread, a TimeoutException, any Error, or a message containing
        // "timed out" is reported and then dropped, so the process is not brought down.
        if (TextUtils.equals(watchdogName, thread.getName()) && (ex instanceof TimeoutException
                || ex instanceof Error
                || ((!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains(timeoutText))))) {
            Log.e("COM-AppExceptionHandler", "finalizer recovery timeout, ex.class: " + ex.getClass().getName());
            CrashReporter.report(ex);
            return;
        }
        // No return here: after the memory report, an OutOfMemoryError continues down the normal
        // crash path.
        if (ex instanceof OutOfMemoryError) {
            Log.e("COM-AppExceptionHandler", "happen OutOfMemoryError : " + ex.getClass().getName());
            reportLowMemory();
        }

        showErrorHint(ex);
        // When an earlier handler exists, it takes over, and the reporting, logging and kill steps
        // below are skipped.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        CrashReporter.report(ex);

        AppContextHolder.logCrash(stacktrace);
        // The 3 s pause leaves the hint thread running before the kill; an interrupt ends the wait
        // early and restores the thread's interrupt flag.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CommonScreenUtil.onKillProcess(AppContextHolder.getAppContext());
        AppContextHolder.log("killing self 1");
        // killProcess normally does not return, so the later log lines and System.exit run only if
        // it does.
        android.os.Process.killProcess(android.os.Process.myPid());
        AppContextHolder.log("killing self 2");
        System.exit(0);
        AppContextHolder.log("killing self 3");
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // Anything thrown while handling is caught and printed, so the handler itself never throws
        // out of uncaughtException.
        try {
            handleException(thread, ex);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
