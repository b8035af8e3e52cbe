package com.lansalio.fluenz.persistence;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lansalio.android.commons.log.DLog;

/**
 * Hold information of the query to execute to retrieve data.
 */

public class QueryData {

    protected String[] projection;
    protected String selection;
    protected String[] selectionArgs;
    protected Uri uri;
    protected String[] sortColumns;
    protected SortDirection[] sortDirection;
    protected Integer limit;

    /**
     * Create a data query for the given uri.
     *
     * @param uri {@link Uri}.
     */
    public QueryData(Uri uri) {
        this.uri = uri;
    }

    private String getSortDirection(int i) {
        String sortDir = " DESC";
        if (this.sortDirection[i] == SortDirection.ASC) {
            sortDir = " ASC";
        }
        return sortDir;
    }

    /**
     * Builds "col DIR" entries joined by commas and may append "LIMIT n". With columns {"a","b"},
     * directions {ASC,DESC} and limit 5, the result is "a ASC, b DESC LIMIT 5". sortDirection must
     * have at least as many entries as sortColumns.
     */
    private String getSortParam(boolean considerLimit) {
        String param = null;
        if (sortColumns != null && sortDirection != null) {
            for (int i = 0; i < sortColumns.length; i++) {
                String col = sortColumns[i];
                if (param != null && param.length() > 0) {
                    param += ", " + col + getSortDirection(i);
                } else {
                    param = col + getSortDirection(i);
                }
            }
        }
        // The limit goes inside the sort clause because the query calls have no separate limit
        // argument. With a limit but no sort columns the result is just "LIMIT n".
        if (considerLimit && limit != null) {
            String lim = "LIMIT " + String.valueOf(limit);
            param = (param != null ? param + " " + lim : lim);
        }
        DLog.d("TRACK", "Sorting limit: " + param);
        return param;
    }

    /**
     * Executes the query.
     *
     * @param context {@link Context}.
     * @return Cursor of query.
     */
    public Cursor executeQuery(Context context) {
        Cursor cursor = null;
        // From API 26 the arguments go in a Bundle. The SQL sort string is still used there, so
        // providers still get the appended LIMIT text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Bundle bundle = new Bundle();
            if (sortColumns != null || limit != null) {
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, getSortParam(true));
            }
            if (selection != null) {
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                if (selectionArgs != null) {
                    bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                }
            }
            DLog.d("TRACK", "limit2: " + bundle.toString());
            cursor = context.getApplicationContext().getContentResolver().query(uri, projection, bundle, null);
        } else {
            // The application context is used so the query does not hold on to an activity.
            cursor = context.getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, getSortParam(true));
        }
        return cursor;
    }

    /**
     * Get the projection.
     *
     * @return String[] with List of column to return.
     */
    public String[] getProjection() {
        return projection;
    }

    /**
     * Get selection parameters.
     *
     * @return String.
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Get arguments for the selection parameter.
     *
     * @return String[] elements of the query.
     */
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * Get the uri of the query.
     *
     * @return {@link Uri}
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * Sets limit to the query.
     *
     * @param limit Integer.
     */
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Sets the projection.
     *
     * @param projection String[] with List of column to return.
     */
    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    /**
     * Selection filter of the query.
     *
     * @param selection String.
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Arguments for the selection of the query.
     *
     * @param selectionArgs String[].
     */
    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    /**
     * Sets the sort order for the query.
     *
     * @param sortColumns  String.
     * @param sortDirection SortDirection.
     */
    public void setSortOrder(String sortColumns, SortDirection sortDirection) {
        this.sortColumns = new String[]{sortColumns};
        this.sortDirection = new SortDirection[]{sortDirection};
    }

    /**
     * Sets the uri of the query.
     *
     * @param uri {Uri}.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Sets the sort order for the query.
     *
     * @param sortColumns  String[].
     * @param sortDirection SortDirection[].
     */
    public void setSortOrder(String[] sortColumns, SortDirection[] sortDirection) {
        this.sortColumns = sortColumns;
        this.sortDirection = sortDirection;
    }
}
