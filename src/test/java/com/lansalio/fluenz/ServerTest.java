package com.lansalio.fluenz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import courseserver.CourseServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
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

    /**
     * Stops the app's managers as its lifecycle does, and forgets the singletons that the app
     * keeps in static fields, so that the next test starts the app anew.
     */
    @After
    public void stopServer() throws Exception {
        AppLifeCycle.onStop();
        resetSingletons();
        System.clearProperty(DApplication.DOMAIN_PROPERTY);
        server.stop();
    }

    private void resetSingletons() throws Exception {
        Path classes = Paths.get("target/classes/com/lansalio");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String name = Paths.get("target/classes").relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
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
