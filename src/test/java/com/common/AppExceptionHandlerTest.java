/*
 * Installs AppExceptionHandler as the default uncaught handler on top of a recording previous
 * handler and checks how it sorts failures. Ordinary crashes and out-of-memory errors go on to the
 * previous handler. Socket errors and the watchdog's timeouts are reported to StubServer and
 * swallowed. With no previous handler it reports, writes a crash log and kills the process. The
 * JVM's own default handler is saved when each test instance is created and put back afterwards,
 * so installs don't chain across tests.
 */
package com.common;

import android.app.Application;
import android.os.Process;

import com.common.common.AppExceptionHandler;
import com.common.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.SocketException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import core.AppContextHolder;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Game.await;
import static support.Game.awaitServer;

/**
 * The crash handler, installed as a game installs it, first and before the SDK start:
 * getInstance().init(context). Each test installs it after its own previous handler (or none).
 */
@RunWith(RobolectricTestRunner.class)
public class AppExceptionHandlerTest {

    /**
     * Read when the test instance is created, before any test has installed anything.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The handler the game had installed before; it records what it is handed. */
    private final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
    /**
     * The crash test calls this on a worker thread, hence the synchronized list.
     */
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> handedOn.add(e);

    @Before
    public void start() {
        StubServer.start();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private AppExceptionHandler installedAfter(Thread.UncaughtExceptionHandler before) {
        // The previous handler must be the default before init, so that init sees it as the
        // handler to hand failures on to. Passing null leaves it none.
        Thread.setDefaultUncaughtExceptionHandler(before);
        AppExceptionHandler.getInstance().init(app);
        return AppExceptionHandler.getInstance();
    }

    @Test
    public void uncaughtException_isHandedToThePreviousHandler() throws Exception {
        // init puts the handler itself in place as the default.
        assertSame(installedAfter(previous), Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException crash = new IllegalStateException("worker crash");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join(5000);
        await("the previous handler", 100, () -> !handedOn.isEmpty());
        assertEquals(Collections.singletonList(crash), handedOn);
        String hint = app.getString(R.string.exception_exist);
        // The toast doesn't come from the worker thread at once, so the test polls for it.
        await("the error hint", 100, () -> hint.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void socketErrorAndWatchdogTimeout_areReportedAndSwallowed() {
        AppExceptionHandler handler = installedAfter(previous);

        // Called directly on the test thread, so the test sees the toast and report without a
        // thread dying.
        handler.uncaughtException(Thread.currentThread(), new SocketException("socket-lost"));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        awaitServer("event=crash", "exception=java.net.SocketException", "message=socket-lost");

        // Never started: only its name is needed by the handler.
        Thread watchdog = new Thread("FinalizerWatchdogDaemon");
        handler.uncaughtException(watchdog, new TimeoutException("watchdog-timeout"));
        handler.uncaughtException(watchdog, new RuntimeException("finalize timed out"));
        awaitServer("event=crash", "exception=java.util.concurrent.TimeoutException", "message=watchdog-timeout");
        // The report carries the message form-encoded, with spaces as '+'.
        awaitServer("event=crash", "message=finalize+timed+out");
        assertTrue(handedOn.isEmpty());

        // the watchdog's other failures, and timeouts of other threads, go on to the previous handler
        RuntimeException other = new RuntimeException("watchdog-other");
        TimeoutException elsewhere = new TimeoutException("timeout-elsewhere");
        handler.uncaughtException(watchdog, other);
        handler.uncaughtException(new Thread("worker"), elsewhere);
        // Each one goes on to the previous handler in the order it came.
        assertEquals(List.of(other, elsewhere), handedOn);
    }

    @Test
    public void outOfMemory_sendsLowMemoryEventAndIsHandedOn() {
        OutOfMemoryError oom = new OutOfMemoryError("out-of-memory");
        installedAfter(previous).uncaughtException(Thread.currentThread(), oom);
        // Robolectric's ActivityManager gives empty memory figures
        awaitServer("event=app_exception", "exception_type=8", "device_low_memory=false", "device_memory_size=0");
        assertEquals(Collections.singletonList(oom), handedOn);
    }

    /** Without a previous handler: report, crash log, then the kill (the JVM is kept alive through its exit). */
    @Test
    public void withoutPreviousHandler_reportsLogsTheCrashAndKillsTheProcess() throws Exception {
        AppExceptionHandler handler = installedAfter(null);
        // checkExit throws so the handler's exit call doesn't stop the test JVM, and the empty
        // checkPermission allows everything else. The finally block removes the manager again even
        // if the handler throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("test: the JVM stays");
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("killed-crash"));
        } finally {
            System.setSecurityManager(null);
        }

        // The kill is recorded by Robolectric rather than carried out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        awaitServer("event=crash", "exception=java.lang.IllegalArgumentException", "message=killed-crash");
        // in the files of the app that the handler's init handed on (the first test's application)
        File[] logs = new File(AppContextHolder.getAppContext().getFilesDir(), "crash").listFiles();
        // Exactly one log file is in the crash directory, and it holds this crash's message.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("killed-crash"));
    }
}
