/*
 * Static lookups and writes for the level table, through the content resolver. The builder methods
 * return QueryData for callers to execute. The getter methods run a one-column query against the
 * application instance, read only the first matching row, and return null when nothing matches. A
 * level is found either by its numeric level_id or by its level_fluenz_id, and
 * getLevelFluenzIdById and getLevelIdByFluenzId convert between the two.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.persistence.SortDirection;

public class LevelQueries {


    public static void deleteLevels(Context context) {
        context.getContentResolver().delete(DatabaseContract.LevelContract.info.URI, null, null);
    }

    /**
     * Returns an unapplied delete operation so it can be batched; the table is untouched until the
     * caller applies it.
     */
    public static ContentProviderOperation getDeleteLevelsOp() {
        return ContentProviderOperation.newDelete(DatabaseContract.LevelContract.info.URI).build();
    }

    public static QueryData getLevels() {
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_id",
                "level_fluenz_id",
                "level_number",
                "level_active",
                "level_language_id",});
        // Sorting by language id groups each language's levels together; no order is set within
        // one language.
        q.setSortOrder("level_language_id",
                SortDirection.ASC);
        return q;
    }

    public static QueryData getLevelByFluenzId(String levelFluenzId) {
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_id",
                "level_fluenz_id",
                "level_number",
                "level_active",
                "level_zip"});
        q.setSelection("level_fluenz_id=?");
        q.setSelectionArgs(new String[]{levelFluenzId});
        return q;
    }

    public static QueryData getLevelDrillsConfiguration(Long levelId) {
        // The row is chosen by putting the id in the URI rather than by a selection clause. The
        // projection names the column with the "level." prefix.
        QueryData q = new QueryData(DroidUtil.getUriWithId(DatabaseContract.LevelContract.info.URI, levelId));
        q.setProjection(new String[]{"level.level_drill_configuration_json"});
        return q;
    }

    public static Uri insertLevel(Context context, ContentValues values) {
        return context.getContentResolver().insert(DatabaseContract.LevelContract.info.URI, values);
    }

    /**
     * A null id returns null without querying. Any exception while reading the row is swallowed,
     * which leaves the result null.
     */
    public static String getLevelNumberByFluenzId(String levelId) {
        if (levelId == null) return null;
        String levelNumber = null;
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_number"});
        q.setSelection("level_fluenz_id=?");
        q.setSelectionArgs(new String[]{levelId});
        Cursor c = q.executeQuery(DApplication.getInstance());
        try {
            if (c.moveToNext()) {
                levelNumber = c.getString(c.getColumnIndexOrThrow("level_number"));
            }
        } catch (Exception ignored) {

        }
        c.close();
        return levelNumber;
    }

    /**
     * Selection arguments are strings, so the numeric id is passed as text, e.g. 42L becomes "42".
     */
    public static String getLevelFluenzIdById(Long levelId) {
        if (levelId == null) return null;
        String levelFluenzId = null;
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_fluenz_id"});
        q.setSelection("level_id=?");
        q.setSelectionArgs(new String[]{levelId.toString()});
        Cursor c = q.executeQuery(DApplication.getInstance());
        if (c.moveToNext()) {
            levelFluenzId = c.getString(c.getColumnIndexOrThrow("level_fluenz_id"));
        }
        c.close();
        return levelFluenzId;
    }

    /**
     * Returns null for a null id and when no row matches; otherwise returns the first match's
     * level_id.
     */
    public static Long getLevelIdByFluenzId(String levelFluenzId) {
        if (levelFluenzId == null) return null;
        Long levelId = null;
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_id"});
        q.setSelection("level_fluenz_id=?");
        q.setSelectionArgs(new String[]{levelFluenzId});
        Cursor c = q.executeQuery(DApplication.getInstance());
        if (c.moveToNext()) {
            levelId = c.getLong(c.getColumnIndexOrThrow("level_id"));
        }
        c.close();
        return levelId;
    }

    /**
     * Reads level_title from the first row with this external id; returns null when there is none.
     */
    public static String getLevelName(String levelFluenzId) {
        String level = null;
        QueryData q = new QueryData(DatabaseContract.LevelContract.info.URI);
        q.setProjection(new String[]{"level_title"});
        q.setSelection("level_fluenz_id=?");
        q.setSelectionArgs(new String[]{levelFluenzId});
        Cursor c = q.executeQuery(DApplication.getInstance());
        if (c.moveToNext()) {
            level = c.getString(c.getColumnIndexOrThrow("level_title"));
        }
        c.close();
        return level;
    }

    public static Boolean isLevelActive(String levelFluenzId) {
        return true;
    }

    public static Boolean isLevelActive(Long levelId) {
        return true;
    }
}
