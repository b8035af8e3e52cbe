/*
 * Static helpers for the language table, all going through the content resolver. They can clear
 * the table directly or as a batch operation, insert a row, look up a title by its external id,
 * and build a sorted join query over languages, levels and bookmarks. getLanguageName is the only
 * method that runs its query, against the application instance;
 * getLanguagesWithLevelsBookmarksList hands back an unexecuted QueryData for the caller to run.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.JoinUri;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.persistence.SortDirection;

public class LanguageQueries {


    public static void deleteLanguages(Context context) {
        context.getContentResolver().delete(DatabaseContract.LanguageContract.info.URI, null, null);
    }

    /**
     * Builds the delete without applying it, so the caller can batch it with other operations;
     * nothing is removed until the batch is applied.
     */
    public static ContentProviderOperation getDeleteLanguagesOp() {
        return ContentProviderOperation.newDelete(DatabaseContract.LanguageContract.info.URI).build();
    }

    /**
     * Reads only the first matching row and returns null when no language has that id.
     */
    public static String getLanguageName(String languagePid) {
        QueryData q = new QueryData(DatabaseContract.LanguageContract.info.URI);
        q.setProjection(new String[]{"language_title"});
        q.setSelection("language_fluenz_id=?");
        q.setSelectionArgs(new String[]{languagePid});
        Cursor c = q.executeQuery(DApplication.getInstance());
        String lang = null;
        if (c.moveToNext()) {
            lang = c.getString(c.getColumnIndexOrThrow("language_title"));
        }
        c.close();
        return lang;
    }

    public static QueryData getLanguagesWithLevelsBookmarksList() {
        QueryData q = new QueryData(JoinUri.LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK);
        q.setProjection(new String[]{"lang.language_id",
                "lang.language_fluenz_id",
                "lang.language_title",
                "lang.language_active",
                "level.level_id",
                "level_fluenz_id",
                "level_number",
                "level.level_active",
                "level.level_zip",
                "bmark.bookmark_id",
                "bmark.bookmark_session_id",
                "bmark.bookmark_drill_id",
                "bmark.bookmark_drill_type",
                "bmark.bookmark_timestamp",
        });

        // Higher language_active values sort first. Then rows sort ascending by language id and
        // level id, so each language's levels stay together in order.
        q.setSortOrder(new String[]{"lang.language_active", "lang.language_id", "level.level_id"},
                new SortDirection[]{SortDirection.DESC, SortDirection.ASC, SortDirection.ASC});
        return q;
    }

    public static Uri insertLanguage(Context context, ContentValues values) {
        return context.getContentResolver().insert(DatabaseContract.LanguageContract.info.URI, values);
    }
}
