/*
 * Static helpers for the session table: clearing it directly or as a batch operation, inserting a
 * row, and building QueryData for the sessions of one level or for a single session by external
 * id. Queries are returned unexecuted for the caller to run.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.QueryData;

public class SessionQueries {


    public static void deleteSessions(Context context) {
        context.getContentResolver().delete(DatabaseContract.SessionContract.info.URI, null, null);
    }

    public static ContentProviderOperation getDeleteSessionsOp() {
        return ContentProviderOperation.newDelete(DatabaseContract.SessionContract.info.URI).build();
    }

    public static QueryData getSessionsByLevelIdList(Long levelId) {
        // The level id is passed as the id segment of WITH_LEVEL_ID_URI; no selection clause is
        // set here.
        QueryData q = new QueryData(DroidUtil.getUriWithId(DatabaseContract.SessionContract.info.WITH_LEVEL_ID_URI, levelId));
        q.setProjection(new String[]{"session_id",
                "session_fluenz_id",
                "session_title",
                "session_sequence",
                "session_content",
                "session_zip",
                "session_trial",
                "session_downloadable_trial",
                "session_level_id",
                "session_version"
        });
        return q;
    }

    /**
     * No projection is set, unlike the level query above; the row is matched on session_fluenz_id
     * only.
     */
    public static QueryData getSessionByFluenzId(String sessionId) {
        QueryData q = new QueryData(DatabaseContract.SessionContract.info.URI);
        q.setSelection("session_fluenz_id=?");
        q.setSelectionArgs(new String[]{sessionId});
        return q;
    }


    public static Uri insertSession(Context context, ContentValues values) {
        return context.getContentResolver().insert(DatabaseContract.SessionContract.info.URI, values);
    }
}
