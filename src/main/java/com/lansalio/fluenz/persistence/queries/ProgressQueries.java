/*
 * Reads and writes the progress table for one user through RxJava Observables. Their sources are
 * the action classes, which call back into the static methods here. Loading goes through the
 * content resolver. Insert and delete lock the shared database helper, open a transaction on its
 * writable database, and commit only when the write succeeds. Each emitter gets a single onNext
 * value and no completion signal from this code. Failures are logged and sent to Crashlytics
 * instead of going to onError.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.persistence.SortDirection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.commons.lang3.ArrayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Progress reads and writes wrapped as Observable sources; each action class runs the matching static
 * method on the emitter.
 */
public class ProgressQueries {

    private static final String TAG = ProgressQueries.class.getSimpleName();


    /**
     * Nothing runs until subscription, and each new subscription runs the query again.
     */
    public static Observable<PendingProgress> getProgress(String userId, Integer limit) {
        return Observable.create(new ProgressLoadAction(limit, userId));
    }

    public static Observable<Boolean> saveProgress(ContentValues values) {
        return Observable.create(new ProgressSaveAction(values));
    }

    public static Observable<Integer> deleteProgress(String userId, String[] deletedIds) {
        return Observable.create(new ProgressDeleteAction(deletedIds, userId));
    }

    /**
     * True when at least one row matches both the user and the exercise id.
     */
    private static boolean exists(Context context, String userId, String exerciseFluenzId) {
        QueryData exerciseQuery = new QueryData(DatabaseContract.ProgressContract.info.URI);
        exerciseQuery.setSelection("progress_user_id=? AND " +
                "progress_exercise_fluenz_id=?");
        exerciseQuery.setSelectionArgs(new String[]{userId, exerciseFluenzId});
        Cursor c = exerciseQuery.executeQuery(context);
        return c.moveToFirst();
    }

    /**
     * Builds one "?" per value for an IN clause, e.g. qty 3 gives "(?,?,?)" and qty 0 gives "()".
     */
    private static String getCollectionPlaceholder(int qty){
        String placeholder = "(";
        for (int i = 1; i <= qty; i++){
            if (i == qty){
                placeholder += "?";
            } else {
                placeholder +="?,";
            }
        }
        placeholder += ")";
        return placeholder;
    }

    public static  void loadPendingProgress(Integer limit, String userId, ObservableEmitter emitter) {
        PendingProgress pendingProgress = new PendingProgress();
        QueryData pendingProgressQuery = new QueryData(DatabaseContract.ProgressContract.info.URI);
        // Oldest first, so when a limit is set it keeps the earliest entries.
        pendingProgressQuery.setSortOrder("progress_timestamp", SortDirection.ASC);
        if (limit != null){
            pendingProgressQuery.setLimit(limit);
        }
        pendingProgressQuery.setSelection("progress_user_id=?");
        pendingProgressQuery.setSelectionArgs(new String[]{userId});
        Cursor c = pendingProgressQuery.executeQuery(DApplication.getInstance());
        try {
            // Column indexes are looked up once, before the loop. A missing column throws into the
            // catch below, and the result built so far is still emitted.
            int columnIndexKey = c.getColumnIndexOrThrow("progress_exercise_fluenz_id");
            int columnIndexValue = c.getColumnIndexOrThrow("progress_result");
            int columnIndexTimestamp = c.getColumnIndexOrThrow("progress_timestamp");
            DLog.d("TRACK", "limit A:" + c.getCount());
            while (c.moveToNext()) {
                String key = c.getString(columnIndexKey);
                Long timestamp = c.getLong(columnIndexTimestamp);
                String value = c.getString(columnIndexValue);
                pendingProgress.addExercise(key, value, timestamp);
            }

        } catch (Exception e) {
            DLog.e(TAG, "Error obtaining pending progress data", e);
            FirebaseCrashlytics.getInstance().log("Error obtaining pending progress data");
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            c.close();
        }
        // Emitted even after a read error, so the caller may receive an empty or partial
        // PendingProgress.
        emitter.onNext(pendingProgress);
    }

    public static void insertProgress(ContentValues values, ObservableEmitter emitter) {

        // Locking the helper serializes this write with the other methods here that lock the same
        // object while they use its writable database.
        synchronized (DataProvider.getHelper()) {
            final SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
            DataProvider.getHelper().beginTransaction(db);

            try {

                // SQLiteDatabase.insert reports failure with -1 and no exception, so that case
                // is checked here: it rolls back and emits false.
                if (db.insert("progress", null, values) != -1) {
                    // endTransaction in the finally block commits only because this flag was set;
                    // without it the insert would be rolled back.
                    db.setTransactionSuccessful();
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            } catch (Exception e) {

                DLog.e(TAG, "Error updating progress", e);
                FirebaseCrashlytics.getInstance().log("Error updating progress");
                FirebaseCrashlytics.getInstance().recordException(e);
                // An exception leaves the transaction unmarked, so the finally block rolls it back
                // after false is emitted.
                emitter.onNext(false);
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteExerciseProgress(String[] ids, String userId, ObservableEmitter emitter) {
        int deleted = 0;
        synchronized (DataProvider.getHelper()) {
            final SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
            DataProvider.getHelper().beginTransaction(db);

            try {
                 // The arguments are userId followed by the ids, matching the placeholder order.
                 // For example, ids {"a","b"} give "progress_user_id=? AND
                 // progress_exercise_fluenz_id IN (?,?)" with args {userId,"a","b"}.
                 deleted = db.delete("progress", "progress_user_id=? AND " + String.format(
                        "progress_exercise_fluenz_id IN %s", getCollectionPlaceholder(ids.length)), ArrayUtils.addAll(new String[]{userId}, ids));


                db.setTransactionSuccessful();

            } catch (Exception e) {
                DLog.e(TAG, "Error deleting progress", e);
                FirebaseCrashlytics.getInstance().log("Error deleting progress");
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {

                db.endTransaction();
            }
            // Emitted after the transaction ends and still inside the lock; if the delete threw,
            // the count stays 0.
            emitter.onNext(deleted);
        }
    }
}
