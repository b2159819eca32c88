package com.common;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.common.common.AppExceptionHandler;
import com.common.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import core.AppContextHolder;
import stubserver.StubServer;

import static com.common.ServerWait.await;
import static com.common.ServerWait.awaitServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * C1: the crash handler. Each branch test uses its own handler (the class has a default
 * constructor), so each sees its own previous handler; the kill is never reached: the context's
 * ActivityManager, needed just before it, throws.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExceptionHandlerTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The handler the game had installed before; it records what it is handed. */
    private final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> handedOn.add(e);

    @Before
    public void start() {
        StubServer.start();
        AppContextHolder.init(app);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        AppContextHolder.init(app);
    }

    private AppExceptionHandler handlerAfter(Thread.UncaughtExceptionHandler before, Context context) {
        Thread.setDefaultUncaughtExceptionHandler(before);
        AppExceptionHandler handler = new AppExceptionHandler();
        handler.init(context);
        return handler;
    }

    @Test
    public void uncaughtException_isHandedToThePreviousHandler() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        AppExceptionHandler.getInstance().init(app);
        assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException crash = new IllegalStateException("c1-job");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join(5000);
        await("the previous handler", () -> !handedOn.isEmpty());
        assertEquals(Collections.singletonList(crash), handedOn);
        String hint = app.getString(R.string.exception_exist);
        await("the error hint", () -> hint.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void socketErrorAndWatchdogTimeout_areReportedAndSwallowed() {
        AppExceptionHandler handler = handlerAfter(previous, app);

        handler.uncaughtException(Thread.currentThread(), new SocketException("c1socket"));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        awaitServer("event=crash", "exception=java.net.SocketException", "message=c1socket");

        Thread watchdog = new Thread("FinalizerWatchdogDaemon");
        handler.uncaughtException(watchdog, new TimeoutException("c1watchdog"));
        handler.uncaughtException(watchdog, new RuntimeException("c1finalize timed out"));
        awaitServer("event=crash", "exception=java.util.concurrent.TimeoutException", "message=c1watchdog");
        awaitServer("event=crash", "message=c1finalize+timed+out");
        assertTrue(handedOn.isEmpty());

        // the watchdog's other failures, and timeouts of other threads, go on to the previous handler
        RuntimeException other = new RuntimeException("c1other");
        TimeoutException elsewhere = new TimeoutException("c1elsewhere");
        handler.uncaughtException(watchdog, other);
        handler.uncaughtException(new Thread("worker"), elsewhere);
        assertEquals(List.of(other, elsewhere), handedOn);
    }

    @Test
    public void outOfMemory_sendsLowMemoryEventAndIsHandedOn() {
        OutOfMemoryError oom = new OutOfMemoryError("c1oom");
        handlerAfter(previous, app).uncaughtException(Thread.currentThread(), oom);
        awaitServer("event=app_exception", "exception_type=8", "device_low_memory=", "device_memory_size=");
        assertEquals(Collections.singletonList(oom), handedOn);
    }

    @Test
    public void withoutPreviousHandler_reportsAndLogsTheCrashBeforeTheKill() throws Exception {
        boolean[] killStepReached = {false};
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                if (ACTIVITY_SERVICE.equals(name)) {
                    killStepReached[0] = true;
                    throw new IllegalStateException("test: stop before the process is killed");
                }
                return super.getSystemService(name);
            }
        };
        AppContextHolder.init(context);
        AppExceptionHandler handler = handlerAfter(null, context);
        File crashDir = new File(app.getFilesDir(), "crash");
        int logsBefore = crashDir.exists() ? crashDir.list().length : 0;

        // an interrupted thread skips the 3 s wait before the kill; the handler keeps the flag
        Thread.currentThread().interrupt();
        handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("c1killed"));
        assertTrue(Thread.interrupted());

        assertTrue(killStepReached[0]);
        awaitServer("event=crash", "exception=java.lang.IllegalArgumentException", "message=c1killed");
        File[] logs = crashDir.listFiles();
        assertEquals(logsBefore + 1, logs.length);
        boolean logged = false;
        for (File log : logs) {
            logged |= new String(Files.readAllBytes(log.toPath())).contains("c1killed");
        }
        assertTrue(logged);
    }
}
