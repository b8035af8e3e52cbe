package com.lansalio.fluenz.persistence.queries;

import android.content.ContentProviderOperation;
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

/**
 * Help access, with the same pattern as the glossary queries: joined reads, resolver inserts and
 * deletes, and direct updates.
 */
public class HelpQueries {
    private final static String LOG_TAG = HelpQueries.class.getName();


    /**
     * Gets the QueryData to query the helps table using a levelId
     * @return The QueryData with the specific information to retrieve the help
     */
    public static QueryData getHelpByLevelId(String levelId){
        // Inner join on level, so help rows with no matching level are left out.
        QueryData data = new QueryData(JoinUri.HELP_JOIN_LEVEL);
        data.setProjection(new String[]{
                "help_id",
                "help_level_id",
                "help_json",
                "help_timestamp"
        });

        data.setSelection("help_level_id=?");
        data.setSelectionArgs(new String[]{levelId});
        return data;
    }


    /**
     * Insert a help in the help table
     *
     * @param cv With all the help information
     * @return The Uri to the inserted help
     */
    public static Uri insertHelp(Context cnx, ContentValues cv) {
        return cnx.getContentResolver().insert(DatabaseContract.HelpContract.info.URI, cv);
    }

    /**
     * Deletes all the helps stored in the helps table
     */
    public static void deleteHelps(Context ctx){
        ctx.getContentResolver().delete(DatabaseContract.HelpContract.info.URI,null,null);
    }

    /**
     * Deletes every help row when applied; intended for a provider batch so it runs inside that
     * transaction.
     */
    public static ContentProviderOperation getDeleteHelpsOp(){
        return ContentProviderOperation.newDelete(DatabaseContract.HelpContract.info.URI).build();
    }

    /**
     * Updates a help in the helps table
     *
     * @param id    The id of the help to update
     * @param cv    The content values to update
     */
    public static int updateHelp(String id, ContentValues cv) {

        int updatedRows;
        // Same monitor as the provider's writes; fails if the helper has not been created yet.
        synchronized (DataProvider.getHelper()) {
            SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
            DataProvider.getHelper().beginTransaction(db);
            try {
                // Direct update with no change notification sent for the help URIs.
                updatedRows = db.update("help", cv,
                        "help_id=?", new String[]{""+id});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DLog.e(LOG_TAG,"Error updating the help", e);
                FirebaseCrashlytics.getInstance().log("Error updating the help");
                FirebaseCrashlytics.getInstance().recordException(e);
                // The original error is logged and recorded, then replaced by a generic
                // SQLiteException; the finally block still rolls back.
                throw new SQLiteException("Unable to update a help");
            } finally {
                db.endTransaction();
            }
        }
        return updatedRows;
    }
}
