/*
 * Manages the rows that record which sessions each user has downloaded. Deletes and inserts go
 * through the content resolver, and queries come back as QueryData for callers to execute. Updates
 * write directly to the shared database under the helper lock, inside a transaction. The two list
 * queries use one join of downloaded sessions with the session, level and language tables,
 * filtered by user.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.JoinUri;
import com.lansalio.fluenz.persistence.QueryData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SessionDownloadedQueries {

    private static final String LOG_TAG = SessionDownloadedQueries.class.getName();
    /**
     * Removes only this user's record for the session; other users' records for the same session
     * stay.
     */
    public static void deleteSessionDownloaded(Context context, String userId, String sessionFluenzId) {
        context.getContentResolver().delete(DatabaseContract.SessionDownloadedContract.info.URI, "session_downloaded_user_id=? AND session_downloaded_fluenz_id=?", new String[]{userId, sessionFluenzId});
    }

    public static QueryData getSessionDownloaded(String userId, String sessionId) {
        QueryData q = new QueryData(DatabaseContract.SessionDownloadedContract.info.URI);
        q.setSelection("session_downloaded_user_id=? AND " +
                "session_downloaded_fluenz_id=?");
        q.setSelectionArgs(new String[]{userId, sessionId});
        return q;
    }

    /**
     * Filters on the downloaded row's own level id. No sort order is set, so row order is left to
     * the provider.
     */
    public static QueryData getSessionsDownloadedListByUserByLevel(String userId,String levelId) {
        QueryData q = new QueryData(JoinUri.SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);
        q.setProjection(new String[]{"language_id",
                "language_fluenz_id",
                "language_title",
                "level_id",
                "level_fluenz_id",
                "level_number",
                "session_fluenz_id",
                "session_title",
                "session_sequence",
        });

        q.setSelection("session_downloaded_user_id"
                + "=? AND " + "session_downloaded_level_id"
                + "=?");
        q.setSelectionArgs(new String[]{userId, levelId});

        return q;
    }

    public static QueryData getSessionsDownloadedListByUser(String userId) {
        QueryData q = new QueryData(JoinUri.SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);
        q.setProjection(new String[]{"language_id",
                "language_fluenz_id",
                "language_title",
                "level_id",
                "level_fluenz_id",
                "level_number",
                "session_fluenz_id",
                "session_title",
                "session_sequence",
                "session_downloaded_timestamp"
        });
        // Keeps the user's rows whose session is downloadable in trial or whose level is active,
        // comparing each flag with the string '1'. The parentheses keep the OR inside the user
        // filter; without them other users' trial rows would match.
        q.setSelection(
                "session_downloaded_user_id=? AND (" + "sess.session_downloadable_trial" + "='1' " +
                        "OR " + "level.level_active" + "='1'" + ")");
        q.setSelectionArgs(new String[]{userId});

        return q;
    }

    public static Uri insertSessionDownloaded(Context context, ContentValues updateValues) {

        return context.getContentResolver().insert(DatabaseContract.SessionDownloadedContract.info.URI,updateValues);
    }

    /**
     * Returns how many rows changed, which is 0 when the user has no record for that session.
     */
    public static int updateSession(String userId, String fluenzId, ContentValues values) {
        int rowsUpdated = 0;

        synchronized (DataProvider.getHelper()) {
            final SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
            DataProvider.getHelper().beginTransaction(db);

            try {
                 rowsUpdated = db.update("session_downloaded", values, "session_downloaded_user_id=? AND " +
                        "session_downloaded_fluenz_id=?", new String[]{ userId, fluenzId});


                //Set the setTransactionSuccessful so endTransaction doesn't roll back.
                db.setTransactionSuccessful();

            } catch (Exception e) {

                DLog.e(LOG_TAG, "Error updating the session downloaded", e);
                FirebaseCrashlytics.getInstance().log("Error updating the session downloaded");
                FirebaseCrashlytics.getInstance().recordException(e);
                // After reporting, any failure is rethrown as SQLiteException without the original
                // cause attached.
                throw new SQLiteException("Unable to update a session downloaded");
            } finally {
                // Runs before a thrown exception leaves the method, so a failed update is rolled
                // back and a successful one commits.
                db.endTransaction();
            }
        }
        return rowsUpdated;
    }
}
