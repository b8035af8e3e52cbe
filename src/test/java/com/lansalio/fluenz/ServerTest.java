package com.lansalio.fluenz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import courseserver.CourseServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * What the app's tests share: the course server replacement on this machine, the app pointed at
 * it, and a wait that lets the app's threads and main looper run.
 */
public abstract class ServerTest {

    protected CourseServer server;

    @Before
    public void startServer() throws Exception {
        server = new CourseServer(Paths.get("stubs/server/data")).start(0);
        System.setProperty(DApplication.DOMAIN_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(DApplication.DOMAIN_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
