/*
 * Prepares and clears what every app test needs, and offers the helpers that drive the UI. Before
 * each test a CourseServer is started on a free port from the data folder, its URL goes into the
 * property the app takes as its domain, the network reads as online, and frames and media are made
 * predictable. After each test the app's files, its static app-typed fields and two library
 * statics are wiped, so no state passes from one test to the next. waitFor underlies every helper:
 * it advances the main looper in 20 ms steps and polls a condition, so flows are written as "act,
 * then wait". openStarted turns an intent that an activity sent into a built activity and keeps
 * its controller.
 */
package com.lansalio.fluenz;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.activity.MenuActivity;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What the app's tests share: the course server replacement on this machine, the app pointed at
 * it, and a wait that lets the app's threads and main looper run.
 */
public abstract class ServerTest {

    /**
     * Non-null only between startServer and stopServer.
     */
    protected CourseServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so server.url() is the only way to reach it.
        server = new CourseServer(Paths.get("stubs/server/data")).start(0);
        // Set before any activity is built, so the app's requests go to this server.
        System.setProperty(DApplication.DOMAIN_PROPERTY, server.url());
        // The device is online.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to the current active network, so a query on that network
        // reports internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // the display draws a frame every 16 ms, so a view that asks for a new layout at each one
        // does not hold the main looper
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // every sound is one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Stops the app's managers as its lifecycle does, and forgets the singletons that the app
     * keeps in static fields, so that the next test starts the app anew.
     */
    @After
    public void stopServer() throws Exception {
        // Runs before resetSingletons, which nulls the app's static fields.
        AppLifeCycle.onStop();
        // each test's device starts with no files of the app
        com.lansalio.fluenz.util.FileUtil.delete(RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        com.lansalio.fluenz.util.FileUtil.delete(RuntimeEnvironment.getApplication().getFilesDir());
        // Runs after the file deletion, whose FileUtil call goes through app code.
        resetSingletons();
        // the purchases of the billing stand-in belong to this test's device
        Field owned = com.android.billingclient.api.BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
        // ButterKnife lets taps through again once the main thread has run after one; a test that
        // ends right after a tap would leave them shut for the next test
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Cleared after each test, so the property never points at a server that has stopped.
        System.clearProperty(DApplication.DOMAIN_PROPERTY);
        server.stop();
    }

    /**
     * Walks the compiled classes under target/classes/com/lansalio and nulls every static,
     * non-final field whose declared type is an app class. Static finals such as CONTROLLERS, and
     * static fields of primitive, String or library types, keep their values. Loading with
     * initialize false keeps static initializers from running for classes the test never used. The
     * paths are relative, so the working directory must be the module root.
     */
    private void resetSingletons() throws Exception {
        Path classes = Paths.get("target/classes/com/lansalio");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // For example target/classes/com/lansalio/fluenz/DApplication.class becomes
            // com.lansalio.fluenz.DApplication; nested classes keep their Outer$Inner form, which
            // Class.forName accepts.
            String name = Paths.get("target/classes").relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                // A field declared as Object or as an interface from another package is left
                // alone, even if it holds an app object.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().startsWith("com.lansalio.")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The row of a list that shows the text, or null. */
    protected static View rowWithText(ViewGroup list, String text) {
        // Only direct children are checked; in a ListView those are the rows currently laid out.
        // The match is a substring and the first one wins, so "Session 1" would also match a row
        // reading "Session 10".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected ListView openSpanish1Sessions(MenuActivity menu) throws Exception {
        View spanish = StartTest.languageRow(menu, "Spanish");
        // Expands the Spanish row so that its SP1 tile exists to be tapped.
        spanish.findViewById(R.id.menu_item_collapsible_top).performClick();
        ViewGroupTiles.tile(spanish, "SP1").performClick();
        // Waits until a row is laid out, not only until the list exists, because the caller taps a
        // row at once.
        waitFor("the sessions", () -> menu.findViewById(R.id.session_menu_list) != null
                && rowWithText(menu.findViewById(R.id.session_menu_list), "Session 1") != null);
        return menu.findViewById(R.id.session_menu_list);
    }

    /** Opens a session of Spanish 1 by its row in the sessions list: the drill screen that it starts. */
    protected com.lansalio.fluenz.activity.DrillActivity openSpanish1Session(MenuActivity menu, String row) throws Exception {
        rowWithText(openSpanish1Sessions(menu), row).performClick();
        return openStarted(menu, com.lansalio.fluenz.activity.DrillActivity.class);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, not of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so the condition sees the effects of the action just
            // taken; waitFor with a condition that is always true therefore runs exactly one 20 ms
            // looper step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds on the last
            // poll still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // Real sleep gives the app's background threads wall-clock time to progress between
            // looper steps.
            Thread.sleep(20);
        }
    }

    protected LoginActivity showLoginForm() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the intro video fragment too, so the tap lands after that screen is in place.
        waitFor("the intro video", () -> activity.findViewById(R.id.login_button) != null
                && activity.getFragmentManager().findFragmentByTag(LoginActivity.VIDEO_SCREEN) != null);
        activity.findViewById(R.id.login_button).performClick();
        waitFor("the login form", () -> activity.findViewById(R.id.email_field) != null);
        return activity;
    }

    /**
     * Returns without waiting; callers wait for the activity the login starts through openStarted.
     */
    protected void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /** Logs Ann in through the form and opens the main menu that the login starts. */
    protected MenuActivity logInToMainMenu() throws Exception {
        return logInToMainMenu("ann@example.com", "secret1");
    }

    protected MenuActivity logInToMainMenu(String email, String password) throws Exception {
        LoginActivity login = showLoginForm();
        logIn(login, email, password);
        return openStarted(login, MenuActivity.class);
    }

    /**
     * Weak keys let finished activities be collected; being final, the map is left alone by
     * resetSingletons.
     */
    private static final java.util.Map<android.app.Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** The controller of an activity that openStarted built, to move it through its lifecycle. */
    protected static org.robolectric.android.controller.ActivityController<?> controllerOf(android.app.Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** Builds the activity that the given one started, once it has. */
    protected static <T extends android.app.Activity> T openStarted(android.app.Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda hand back the intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is taken only once.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once if the next started activity is of another type, instead of waiting on.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Built from the captured intent, so its extras reach the new activity.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        T activity = controller.get();
        CONTROLLERS.put(activity, controller);
        if (activity instanceof MenuActivity) {
            // A menu is returned only once the Spanish row is shown, so callers can tap into the
            // course list straight away.
            waitFor("the course list", () -> StartTest.languageRow((MenuActivity) activity, "Spanish") != null);
        }
        return activity;
    }

    /** A GET to the server replacement, as the app would send it; the reply's body. */
    protected String serverGet(String pathAndQuery) throws java.io.IOException {
        // A new client for each call; the try block closes the response after its whole body is
        // read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(server.url() + pathAndQuery).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Runs a view's animation to its end, as the frames that draw it would; the alpha at which it
     * leaves the view.
     */
    protected static float endAnimation(View view) {
        // A new Transformation starts at alpha 1, which is also the result for a view with no
        // animation.
        android.view.animation.Transformation end = new android.view.animation.Transformation();
        if (view.getAnimation() != null) {
            long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            view.getAnimation().getTransformation(now, end);
            // The first call starts the animation at now; the call 60 s later takes any shorter
            // animation to its end. The result is multiplied by the view's alpha, so a fade to 0.3
            // on a view at 0.5 gives 0.15.
            view.getAnimation().getTransformation(now + 60000, end);
        }
        return end.getAlpha() * view.getAlpha();
    }

    /** The text that a view and the views in it show. */
    static String texts(View view) {
        // Invisible and gone views alike contribute nothing, and neither do the views inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // The trailing space keeps neighbouring texts apart: "Hola" and "Adiós" give "Hola
            // Adiós ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
