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
 * Glossary access: reads go through the provider's join URI, inserts and deletes through the
 * resolver, and updates directly on the helper.
 */
public class GlossaryQueries {
    private final static String LOG_TAG = GlossaryQueries.class.getName();


    /**
     * Gets the QueryData to query the glossaries table using a levelId
     * @return The QueryData with the specific information to retrieve the glossary
     */
    public static QueryData getGlossaryByLevelId(String levelId){
        // The join URI is an inner join on level, so a glossary whose level row is missing is not
        // returned.
        QueryData data = new QueryData(JoinUri.GLOSSARY_JOIN_LEVEL);
        data.setProjection(new String[]{
                "glossary_id",
                "glossary_level_id",
                "glossary_json",
                "glossary_timestamp"
        });

        data.setSelection("glossary_level_id=?");
        data.setSelectionArgs(new String[]{levelId});
        return data;
    }


    /**
     * Insert a Glossary in the glossary table
     *
     * @param cv With all the glossary information
     * @return The Uri to the inserted glossary
     */
    public static Uri insertGlossary(Context cnx, ContentValues cv) {
        return cnx.getContentResolver().insert(DatabaseContract.GlossaryContract.info.URI, cv);
    }

    /**
     * Deletes all the glossaries stored in the glossaries table
     */
    public static void deleteGlossaries(Context ctx) {
        ctx.getContentResolver().delete(DatabaseContract.GlossaryContract.info.URI,null,null);
    }

    /**
     * Deletes every glossary row when applied; meant for use in a provider batch so it shares that
     * batch's transaction.
     */
    public static ContentProviderOperation getDeleteGlossariesOp() {
        return ContentProviderOperation.newDelete(DatabaseContract.GlossaryContract.info.URI).build();
    }

    /**
     * Updates a glossary in the glossaries table
     *
     * @param id    The id of the glossary to update
     * @param cv    The content values to update
     */
    public static int updateGlossary(String id, ContentValues cv) {

        int updatedRows;
        // Locks the same helper as the provider, so this update cannot interleave with provider
        // writes; it throws if the provider was never created.
        synchronized (DataProvider.getHelper()) {
            SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
            DataProvider.getHelper().beginTransaction(db);
            try {
                // The update skips the provider, so no change notification is sent and cursors on
                // the glossary URIs are not refreshed.
                updatedRows = db.update("glossary", cv,
                        "glossary_id=?", new String[]{""+id});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DLog.e(LOG_TAG,"Error updating the glossary", e);
                FirebaseCrashlytics.getInstance().log("Error updating the glossary");
                FirebaseCrashlytics.getInstance().recordException(e);
                // Any failure is rethrown as SQLiteException after logging, and the finally block
                // rolls the transaction back.
                throw new SQLiteException("Unable to update a glossary");
            } finally {
                db.endTransaction();
            }
        }
        return updatedRows;
    }
}
