/*
 * Process-wide singleton that owns the Retrofit sync API and a Timer that refreshes bookmarks
 * periodically. updateBookmark and updateBookmarkLater record the auth listener and schedule one
 * repeating BookmarkSyncTask. Each run calls back into handleError or syncBookmarks, and an auth
 * error cancels the task and notifies the listener. nextUpdate and lastCancel, which the task also
 * writes, decide how long the first run waits. Scheduling and cancelling lock on the instance,
 * while syncBookmarks and handleError run on the RxJava io thread.
 */
package com.lansalio.fluenz.protocol;

import android.content.ContentValues;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.interfaces.AuthListener;
import com.lansalio.fluenz.parser.ProgressData;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.util.LastBookmarkFinder;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.Observable;

public class FluenzSyncManager {
    protected FluenzSyncService syncService;
    /**
     * Holds the newest timestamp applied for each level Fluenz id, so a bookmark that is not newer
     * is skipped on later syncs. It lives only in memory and starts empty in each new instance.
     */
    protected Map<String, Long> bookmarksLastUpdates;
    /**
     * Five minutes in milliseconds (300000). It is both the repeat period of the timer task and
     * the offset added to nextUpdate.
     */
    protected static final long UPDATE_PERIOD = 5 * 60 * 1000;
    /**
     * Ten seconds (10000 ms). If the last cancel is at least this old, the next schedule ignores
     * nextUpdate and runs at once.
     */
    protected static final long BACKGROUND_RESET_TIME = 10 * 1000;
    private static FluenzSyncManager ourInstance;

    protected Timer timer;
    protected TimerTask updateBookmarkTask;
    /**
     * Earliest time, in epoch milliseconds, for the next run. It is null until first scheduled and
     * is then treated as 0.
     */
    protected Long nextUpdate;
    /**
     * Time of the last cancel or deferred start, compared against BACKGROUND_RESET_TIME.
     */
    protected Long lastCancel;

    protected retrofit2.Retrofit retrofit;
    protected AuthListener authListener;

    public static FluenzSyncManager getInstance() {
        synchronized (FluenzSyncManager.class) {
            if (ourInstance == null) {
                ourInstance = new FluenzSyncManager();
            }
            return ourInstance;
        }
    }

    /**
     * Swaps in a fresh instance only if one already exists. The old instance's Timer is cancelled
     * here, which also discards its scheduled task.
     */
    public static void reset() {
        synchronized (FluenzSyncManager.class) {
            if (ourInstance != null) {
                ourInstance.timer.cancel();
                ourInstance = new FluenzSyncManager();
            }
        }
    }

    private FluenzSyncManager() {
        // Dates in the JSON are parsed with this fixed pattern, in which the trailing Z is matched
        // as a literal character.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                .baseUrl(DApplication.getInstance().getFluenzDomain())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new com.chuckerteam.chucker.api.ChuckerInterceptor(DApplication.getInstance()))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("User-Agent", DApplication.getUserAgent())
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });

        // Full body logging is added only for debug builds whose retrofit_debug resource is true.
        boolean log = DApplication.isDebugVariant() && DApplication.getInstance().getResources().getBoolean(R.bool.retrofit_debug);
        if (log) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }

        OkHttpClient client = clientBuilder.build();
        builder.client(client);
        retrofit = builder.build();

        syncService = retrofit.create(FluenzSyncService.class);

        // This Timer is cancelled only by reset.
        timer = new Timer();
        bookmarksLastUpdates = new HashMap<>();
    }

    private TimerTask getUpdateTask() {
        return new BookmarkSyncTask(this);
    }

    /**
     * An auth error logs the user out through the listener stored by the last update call and
     * stops the periodic task. Any other error records the first error code in Crashlytics, or
     * Unknown for an empty list, and the task keeps running. Callers reach this only when
     * getError() is non-null.
     */
    final void handleError(ProgressData progressData) {
        if (progressData.isAuthError()) {
            if (authListener != null) {
                authListener.onLogOut();
            }
            cancelUpdateBookmark();
        } else {
            String errorCode = progressData.getError().size() > 0 ? progressData.getError().get(0) : "Unknown";
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error updating bookmarks, error code: " + errorCode));
            DLog.d("TRACK", "bookmark error code");
        }
    }

    /**
     * Writes each newer bookmark to the database and tracks the latest one for hand-off. For
     * example, if level X was last applied at timestamp 100, a reply with X at 100 is skipped,
     * while X at 120 is written and 120 is remembered.
     */
    final void syncBookmarks(ProgressData progressData) {
        Preferences preferences = Preferences.getInstance(DApplication.getInstance());
        LastBookmarkFinder lastFoundBookmark = new LastBookmarkFinder();
        for (ProgressData.BookmarkData bookmarkData : progressData.getBookmarks()) {
            // Check timestamp
            String bookmarkId = bookmarkData.getLevelFluenzId();
            Long lastUpdate = bookmarksLastUpdates.get(bookmarkId);
            if (lastUpdate != null && lastUpdate >= bookmarkData.getTimestamp()) {
                // This bookmark is not newer than the one previously synced: ignore.
                continue;
            }

            // Treat drill type H as H1
            if (bookmarkData.getDrillType() != null && bookmarkData.getDrillType().compareToIgnoreCase("H") == 0) {
                // Normalizing in place means the stored row and the hand-off candidate both carry
                // H1.
                bookmarkData.setDrillType("H1");
            }

            // Skip H2 bookmarks
            if (bookmarkData.getDrillType() != null && bookmarkData.getDrillType().compareToIgnoreCase("H2") == 0) {
                // H2 entries are skipped before their timestamp is stored, so they are rejected
                // again on every sync.
                continue;
            }

            DLog.d("TAG", "setLAstbookmark: " + bookmarkData);
            lastFoundBookmark.add(bookmarkData);

            // The server's level Fluenz id is translated to the local level id for the stored row.
            ContentValues bookmarkContentValues = bookmarkData.getContentValues(LevelQueries.getLevelIdByFluenzId(bookmarkData.getLevelFluenzId()));
            DLog.d("TRACK", "Add bookmark: " + bookmarkData.toString());
            BookmarkQueries.syncBookmark(DApplication.getInstance(), bookmarkContentValues);
            bookmarksLastUpdates.put(bookmarkId, bookmarkData.getTimestamp());
        }

        // This call is made even when every bookmark was skipped, with whatever LastBookmarkFinder
        // holds at that point.
        LastActivityHandoffMonitor.getInstance().setLastBookmark(lastFoundBookmark.getLastBookmark());
        DLog.d("TRACK", "bookmark processed - total: " + BookmarkQueries.getBookmarksList().executeQuery(DApplication.getInstance()).getCount());
    }

    /**
     * Only a live task is cancelled. lastCancel is stamped so that a schedule within
     * BACKGROUND_RESET_TIME honours nextUpdate instead of running at once.
     */
    public void cancelUpdateBookmark() {
        synchronized (this) {
            DLog.d("TRACK", "Cancel Bookmark");
            if (updateBookmarkTask != null) {
                updateBookmarkTask.cancel();
                updateBookmarkTask = null;
                lastCancel = System.currentTimeMillis();
            }
        }
    }

    public Observable<SendProgressResult> sendProgress(String fluenzId, String token, PendingProgress pendingProgress) {
        DLog.d("TRACK", "Call sendProgress");
        return syncService.sendProgress(fluenzId, token, ViewUtil.getDeviceDensityType(DApplication.getInstance()), pendingProgress);
    }

    /**
     * The first sync runs at once unless a cancel happened within the last ten seconds; in that
     * case the remaining wait until nextUpdate applies.
     */
    public void updateBookmark(AuthListener authListener) {
        synchronized (this) {
            DLog.d("TRACK", "Attempting to update bookmarks");
            this.authListener = authListener;
            updateBookmark();
        }
    }

    /**
     * Defers the first run by a full period: stamping lastCancel now turns off the zero-delay
     * shortcut, so the delay is about UPDATE_PERIOD. If a task is already scheduled, the
     * timestamps change but nothing is rescheduled.
     */
    public void updateBookmarkLater(AuthListener authListener) {
        synchronized (this) {
            DLog.d("TRACK", "starting update bookmarks timer");
            this.authListener = authListener;
            lastCancel = System.currentTimeMillis();
            nextUpdate = System.currentTimeMillis() + UPDATE_PERIOD;
            updateBookmark();
        }
    }

    /**
     * Schedules a task only when none is pending, so repeated calls do not stack tasks. For
     * example, with nextUpdate 120000 ms ahead and a cancel 3 s ago, the delay is 120000 ms; if
     * the cancel was 12 s ago, it is 0. When lastCancel is null, the delay is always 0.
     */
    private void updateBookmark() {
        synchronized (this) {
            if (updateBookmarkTask == null) {
                if (nextUpdate == null) {
                    nextUpdate = 0L;
                }
                long delay = Math.max(0, nextUpdate - System.currentTimeMillis());
                if (lastCancel == null || (System.currentTimeMillis() - lastCancel) >= BACKGROUND_RESET_TIME) {
                    delay = 0;
                }
                updateBookmarkTask = getUpdateTask();
                DLog.d("TRACK", "Scheduler bookmarks update with delay: " + delay);
                // Timer.schedule throws if the timer was cancelled. This class cancels the Timer
                // only when reset() discards the instance.
                timer.schedule(updateBookmarkTask, delay, UPDATE_PERIOD);
            }
        }
    }
}
