/*
 * Builds queries and write operations for bookmarks. Deletes and inserts go through the
 * ContentResolver on the bookmark URI. Reads return QueryData over a join of bookmark, session,
 * level and language, with a shared thirteen-column projection. syncBookmark and updateBookmark
 * take the helper's monitor and a transaction. On failure they log and throw a new SQLiteException
 * carrying only a message.
 */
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
import com.lansalio.fluenz.persistence.SortDirection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BookmarkQueries {

	private static final String LOG_TAG = BookmarkQueries.class.getName();

	public static void deleteBookmarkWithLevel(Context context, long levelId) {
		String selection = "bookmark_level_id=?";
		// The id is passed as its decimal text, e.g. 42 becomes "42", to match bookmark_level_id.
		String[] selectionArgs = new String[]{"" + levelId};
		context.getContentResolver().delete(DatabaseContract.BookmarkContract.info.URI, selection, selectionArgs);
	}

	public static void deleteBookmarks(Context context) {
		// A null selection removes every bookmark row.
		context.getContentResolver().delete(DatabaseContract.BookmarkContract.info.URI,null, null);
	}

	/**
	 * @return query for the bookmarks of the level
	 */
	public static QueryData getBookmarkByLevelId(Long levelId) {
		// Filters on the joined level_id column; a null levelId throws at toString before the
		// query is ever run.
		QueryData bookmarkQuery = new QueryData(JoinUri.BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);

		String projection[] = {"bookmark_id",
				"language_id",
				"language_fluenz_id",
				"language_title",
				"level_id",
				"level_fluenz_id",
				"level_number",
				"bookmark_session_id",
				"session_title",
				"session_sequence",
				"bookmark_drill_id",
				"bookmark_drill_type",
				"bookmark_timestamp"
		};
		bookmarkQuery.setProjection(projection);

		String selection = "level_id=?";
		bookmarkQuery.setSelection(selection);
		bookmarkQuery.setSelectionArgs(new String[]{levelId.toString()});
		return bookmarkQuery;
	}

	/**
	 *
	 * @return query for all bookmarks, newest first
	 */
	public static QueryData getBookmarksList() {
		DLog.d ("CHI", "Inside getBookmarkList");
		QueryData query = new QueryData(JoinUri.BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);

		// Same columns as getBookmarkByLevelId but with no selection, so bookmarks for every level
		// are returned.
		String projection[] = {"bookmark_id",
				"language_id",
				"language_fluenz_id",
				"language_title",
				"level_id",
				"level_fluenz_id",
				"level_number",
				"bookmark_session_id",
				"session_title",
				"session_sequence",
				"bookmark_drill_id",
				"bookmark_drill_type",
				"bookmark_timestamp"
		};
		query.setProjection(projection);
		query.setSortOrder("bookmark_timestamp",SortDirection.DESC);
		return query;
	}

	/**
	 * The built operation has no selection, so applying it in a batch deletes all bookmarks.
	 */
	public static ContentProviderOperation getDeleteBookmarksOp() {
		ContentProviderOperation r = ContentProviderOperation
				.newDelete(DatabaseContract.BookmarkContract.info.URI)
				.build();
		return r;
	}

	public static Uri insertBookmark(Context context, ContentValues cv) {
		Uri uri = context.getContentResolver().insert(DatabaseContract.BookmarkContract.info.URI, cv);
		return uri;
	}

	public static void syncBookmark(Context context, ContentValues cv) {
		synchronized (DataProvider.getHelper()) {
			SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
			DataProvider.getHelper().beginTransaction(db);
			try {
				// getAsLong returns a boxed value; a missing or null bookmark_level_id fails on
				// unboxing, is caught below and surfaces as SQLiteException.
				long id = cv.getAsLong("bookmark_level_id");
				// Deleting first leaves one bookmark per level, replacing any earlier bookmark for
				// that level with cv.
				deleteBookmarkWithLevel(context,id);
				insertBookmark(context, cv);
				db.setTransactionSuccessful();
			}catch (Exception e){
				DLog.e(LOG_TAG, "Error synchronizing the bookmark", e);
				FirebaseCrashlytics.getInstance().log("Error synchronizing the bookmark");
				FirebaseCrashlytics.getInstance().recordException(e);
				throw new SQLiteException("Unable to sync a bookmark");
			} finally {
				db.endTransaction();
			}
		}
	}


	/**
	 * drillId is matched against bookmark_id; a null drillId becomes the text "null" through
	 * string concatenation.
	 */
	public static int updateBookmark(String drillId, ContentValues cv) {
		int rowAffected = 0;
		synchronized (DataProvider.getHelper()) {
			SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
			DataProvider.getHelper().beginTransaction(db);
			try {
				rowAffected = db.update("bookmark",
						cv,
						"bookmark_id=?",
						new String[]{""+drillId});
				db.setTransactionSuccessful();
			} catch (Exception e){
				DLog.e(LOG_TAG, "Error updating the bookmark", e);
				FirebaseCrashlytics.getInstance().log("Error updating the bookmark");
				FirebaseCrashlytics.getInstance().recordException(e);
				throw new SQLiteException("Unable to update a bookmark");
			} finally {
				db.endTransaction();
			}
		}
		// Returns 0 when no row matched; failures never reach here because they throw.
		return rowAffected;
	}
}
