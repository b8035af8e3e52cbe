/*
 * A timer task that fetches bookmark progress for the stored user from the sync service and hands
 * the reply to FluenzSyncManager. run marks BookmarkMonitor as syncing, moves the manager's
 * nextUpdate one period ahead, and subscribes on the RxJava io scheduler. SyncResultConsumer
 * routes a reply to handleResult and SyncErrorConsumer routes a failure to handleFailure. Both of
 * these put the monitor back to idle, so a request that completes or fails leaves the monitor
 * idle.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.BookmarkMonitor;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.parser.ProgressData;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.TimerTask;

class BookmarkSyncTask extends TimerTask {
    final FluenzSyncManager syncManager;

    public BookmarkSyncTask(FluenzSyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        DLog.d("TRACK", "Updating bookmarks");
        BookmarkMonitor.getInstance().setSyncing();
        Preferences preferences = Preferences.getInstance(DApplication.getInstance());
        User user = preferences.getUserInfo();
        // Setting nextUpdate when the run starts means a later updateBookmark waits from this
        // point. For example, a run at time t gives nextUpdate t + 300000 ms.
        syncManager.nextUpdate = System.currentTimeMillis() + FluenzSyncManager.UPDATE_PERIOD;
        syncManager.syncService.getBookmarksProgress(user.getId(), user.getToken(), ViewUtil.getDeviceDensityType(DApplication.getInstance()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        new SyncResultConsumer(this),
                        new SyncErrorConsumer()
                );
    }

    /**
     * A promotion config in the reply is saved even when the reply also carries an error. Errors
     * go to the manager's handleError; otherwise bookmarks, when present, are synced. Any
     * exception is recorded in Crashlytics instead of escaping, so setIdle below still runs.
     */
    public static void handleResult(BookmarkSyncTask task, ProgressData progressData) {
        try {
            if (progressData.getPromotion() != null) {
                Preferences.getInstance(DApplication.getInstance()).setPromotionConfig(progressData.getPromotion());
            }

            if (progressData.getError() != null) {
                task.syncManager.handleError(progressData);
            } else {
                if (progressData.getBookmarks() != null) {
                    task.syncManager.syncBookmarks(progressData);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Error syncing bookmarks");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        BookmarkMonitor.getInstance().setIdle();
    }

    public static void handleFailure(Throwable error) {
        DLog.d("TRACK", "bookmark throw", error);
        FirebaseCrashlytics.getInstance().log("Error syncing bookmarks");
        FirebaseCrashlytics.getInstance().recordException(error);
        BookmarkMonitor.getInstance().setIdle();
    }
}
