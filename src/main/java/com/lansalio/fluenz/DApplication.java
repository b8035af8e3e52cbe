/*
 * Keeps a static reference to itself, set in onCreate, which static helpers use to resolve
 * strings, colors, drawables and plurals, to post work to the main thread or an RxJava io thread,
 * and to log analytics screen views; all of them need onCreate to have run. A counter over started
 * activities calls AppLifeCycle.onStart when the first one starts and onStop when the last one
 * stops. Server settings and feature switches are read from resources, and a system property can
 * override the server base URL. It also owns the single AudioTrackPlayer and the receiver that
 * turns notification actions into player calls.
 */
package com.lansalio.fluenz;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.persistence.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The application: shared helpers for resources and threads, the remote values (whose defaults
 * ship in res/values/remote_config.xml; no remote-config service is reachable, so a fetch brings
 * nothing new and the values in force stay), and the start and stop of the app's managers.
 */
public class DApplication extends Application {

    /**
     * These are the private action strings of the player notification, and
     * startAudioReceiverListener filters for exactly these three.
     */
    private static final String ACTION_PLAY_TRACK = "com.lansalio.fluenz.ACTION_PLAY_TRACK";
    private static final String ACTION_NEXT_TRACK = "com.lansalio.fluenz.ACTION_NEXT_TRACK";
    private static final String ACTION_PREVIOUS_TRACK = "com.lansalio.fluenz.ACTION_PREVIOUS_TRACK";
    /** System property that points the app at another server; the start command and the tests set it. */
    public static final String DOMAIN_PROPERTY = "fluenz.domain";

    /**
     * Set once in onCreate. Every static helper below dereferences it, so calling one before the
     * application is created throws a NullPointerException.
     */
    private static DApplication instance;
    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioTrackPlayer tracksPlayer;
    private BroadcastReceiver audioReceiver;
    /**
     * Counts activities that are between onStart and onStop. Only the lifecycle callbacks touch
     * it, and Android runs those on the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Logs are shown only in debug builds.
        DLog.showLogs(isDebugVariant());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the step from 0 to 1 fires
                // onStart. Android starts the next activity before it stops the previous one, so
                // moving between activities goes 1, 2, 1 and never reaches 0.
                if (startedActivities++ == 0) {
                    AppLifeCycle.onStart();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new count, so onStop fires only on the step from
                // 1 to 0, when no activity remains started.
                if (--startedActivities == 0) {
                    AppLifeCycle.onStop();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static DApplication getInstance() {
        return instance;
    }

    // RESOURCES -------------------------------------------------------------------------------

    public static String getStringFrom(Integer resId) {
        // A null id returns null instead of looking anything up.
        return resId == null ? null : instance.getString(resId);
    }

    public static String getStringFrom(int resId, Object... args) {
        // The args fill the string's format placeholders, as with String.format.
        return instance.getString(resId, args);
    }

    public static int getColorFrom(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static Drawable getDrawableFrom(int resId) {
        return ContextCompat.getDrawable(instance, resId);
    }

    public static Spanned getHtmlSpannedFrom(int resId) {
        return Html.fromHtml(instance.getString(resId), Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getQuantityString(int resId, int quantity, Object... args) {
        // The quantity picks the plural form and args fill the format; in English, quantity 1
        // picks the "one" form and any other quantity picks "other".
        return instance.getResources().getQuantityString(resId, quantity, args);
    }

    public static void sendAnalyticScreenView(String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        // Reports the screen as Firebase's screen_view event, with the name in the screen_name
        // parameter.
        FirebaseAnalytics.getInstance(instance).logEvent("screen_view", params);
    }

    // THREADS ---------------------------------------------------------------------------------

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs later and never
        // inline.
        mainHandler.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delayMs) {
        // Runs on the main thread after at least delayMs milliseconds.
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        // The runnable is called on an RxJava io() thread. subscribe returns at once, so the
        // caller neither waits nor gets a result back.
        Observable.fromCallable(new RunnableCallable(runnable))
                .subscribeOn(Schedulers.io())
                .subscribe(new IntegerConsumer());
    }

    public static Integer runSynchronously(Runnable runnable) {
        // Runs on the caller's thread and returns 0 once run() finishes; an exception thrown by
        // run() propagates to the caller.
        runnable.run();
        return 0;
    }

    public static void consumeInteger(Integer value) {
        DLog.d("DApplication", "background task done: " + value);
    }

    // BUILD AND DEVICE ------------------------------------------------------------------------

    public static boolean isDebugVariant() {
        return BuildConfig.DEBUG;
    }

    public static boolean isDevelopmentBuild() {
        // Returns the same value as isDebugVariant.
        return BuildConfig.DEBUG;
    }

    public static String getUserAgent() {
        // Built in the form Fluenz/<versionName> (Android <release>; <model>).
        return "Fluenz/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public String getDeviceUUID() {
        return Preferences.getInstance(this).getDeviceId();
    }

    public String getExternalPath() {
        File dir = getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null, which happens when
        // external storage is unavailable. The trailing slash lets callers append a file name
        // directly.
        return (dir != null ? dir.getAbsolutePath() : getFilesDir().getAbsolutePath()) + "/";
    }

    public Integer getProgressPageSize() {
        return getResources().getInteger(R.integer.progress_page_size);
    }

    // SERVER ----------------------------------------------------------------------------------

    /** The server's base URL, ending in "/": the system property when set, else the one the app ships. */
    public String getFluenzDomain() {
        // A property set to "dev" gives "dev/". An unset or empty property uses the shipped
        // fluenz_domain string, which also gets a trailing slash if it lacks one.
        String domain = System.getProperty(DOMAIN_PROPERTY);
        if (domain == null || domain.isEmpty()) {
            domain = getString(R.string.fluenz_domain);
        }
        return domain.endsWith("/") ? domain : domain + "/";
    }

    public boolean isDevelopmentDomain() {
        // Compares the slash-normalized domain with the shipped string exactly as written.
        return !getFluenzDomain().equals(getString(R.string.fluenz_domain));
    }

    // REMOTE VALUES ---------------------------------------------------------------------------

    public void fetchRemoteConfigs(Activity activity) {
        DLog.d("DApplication", "remote values: nothing to fetch, the shipped values stay");
    }

    public void fetchAndActivateRemoteConfigs(Activity activity) {
        // Fetches and then activates, in that order, but both steps only log.
        fetchRemoteConfigs(activity);
        activateFetchedRemoteConfig();
    }

    public void activateFetchedRemoteConfig() {
        DLog.d("DApplication", "remote values: the shipped values are in force");
    }

    public boolean isTrialsActive() {
        // This and the other remote values below are plain resource lookups, so they change only
        // with a new build.
        return getResources().getBoolean(R.bool.remote_trials_active);
    }

    public boolean isInappActive() {
        return getResources().getBoolean(R.bool.remote_inapp_active);
    }

    public int getMinVersionCodeApp() {
        return getResources().getInteger(R.integer.remote_min_version_code);
    }

    public String getTermsUrl() {
        // getFluenzDomain always ends in "/", so the path resource is appended without adding a
        // separator.
        return getFluenzDomain() + getString(R.string.remote_terms_path);
    }

    public Collection<String> getBestSellers() {
        // Arrays.asList returns a fixed-size list backed by the array, so adding to it throws.
        return Arrays.asList(getResources().getStringArray(R.array.remote_best_sellers));
    }

    public boolean isInferFromOwnedLanguages() {
        return getResources().getBoolean(R.bool.remote_infer_from_owned_languages);
    }

    /** The language-level codes that a store product unlocks, each entry written "product:code,code"; null when unknown. */
    public List<String> getProductLanguageCodes(String productId) {
        // The first matching entry wins. For "p1:FR1,FR2" and productId "p1", colon is 2, the
        // prefix "p1" matches, and the result is [FR1, FR2]. Entries with no colon, or with the
        // colon at index 0, are skipped.
        for (String entry : getResources().getStringArray(R.array.remote_product_language_codes)) {
            int colon = entry.indexOf(':');
            if (colon > 0 && entry.substring(0, colon).equals(productId)) {
                // Returns a new ArrayList, so callers may change it. An entry "p1:" yields [""],
                // because splitting an empty string gives one empty piece.
                return new ArrayList<>(Arrays.asList(entry.substring(colon + 1).split(",")));
            }
        }
        return null;
    }

    // AUDIO TRACKS ----------------------------------------------------------------------------

    public AudioTrackPlayer getTracksPlayer() {
        // The player is created on first use and then kept for the life of the application.
        if (tracksPlayer == null) {
            tracksPlayer = new AudioTrackPlayer();
        }
        return tracksPlayer;
    }

    /** Listens for the play, next and previous actions of the player's notification. */
    public void startAudioReceiverListener() {
        // When the receiver is already registered, this returns at once, so repeated calls
        // register it only once.
        if (audioReceiver != null) {
            return;
        }
        audioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioTrackPlayer player = getTracksPlayer();
                try {
                    // The playing state is read once, before acting, so each branch below works
                    // from the state at the moment of the tap.
                    boolean playing = player.getPlayer() != null && player.getPlayer().isPlaying();
                    if (ACTION_PLAY_TRACK.equals(intent.getAction())) {
                        // Play toggles the player: it pauses when playing and starts when a player
                        // exists but is paused. With no player, nothing happens.
                        if (playing) {
                            player.getPlayer().pause();
                        } else if (player.getPlayer() != null) {
                            player.getPlayer().start();
                        }
                    } else if (ACTION_NEXT_TRACK.equals(intent.getAction())) {
                        // next is told whether audio was playing at the moment of the tap.
                        player.next(playing);
                    } else if (ACTION_PREVIOUS_TRACK.equals(intent.getAction())) {
                        player.previous();
                    }
                    // The notification is rebuilt after each handled action.
                    player.showNotification();
                } catch (IOException | IllegalStateException e) {
                    // Player failures are reported to Crashlytics and swallowed, so a failing
                    // action does not crash the receiver.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY_TRACK);
        filter.addAction(ACTION_NEXT_TRACK);
        filter.addAction(ACTION_PREVIOUS_TRACK);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(this, audioReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void stopAudioReceiverListener() {
        if (audioReceiver != null) {
            // Unregisters the receiver and clears the field, so a later start registers it again.
            // Calling stop a second time does nothing.
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
    }
}
