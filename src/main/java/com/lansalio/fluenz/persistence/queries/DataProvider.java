/*
 * Exposes the app's SQLite data through a content provider whose URIs map, through a UriMatcher,
 * to integer codes that choose a table or a fixed join. Writes (insert, delete, update,
 * applyBatch) hold the monitor of one static DatabaseHelper. getHelper hands out that same object,
 * so other classes that lock it and update directly are serialized with the provider's writes.
 * Reads build a SQLiteQueryBuilder for each code, add a default sort order when the caller gives
 * none, and register the cursor for change notifications. The nested DatabaseHelper creates and
 * migrates the schema, and turns on foreign keys and write-ahead logging each time the database is
 * opened. onCreate must run before the data methods, because they all use the helper it sets.
 */
package com.lansalio.fluenz.persistence.queries;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.persistence.JoinUri;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class DataProvider extends ContentProvider {

    /**
     * These are the match codes returned by sUriMatcher; they only need to be distinct, since
     * every switch below branches on them. Codes with no entry in sMimeTypes make getType return
     * null.
     */
    private static final int LANGUAGE = 1;
    private static final int LEVEL = 2;
    private static final int SESSION = 3;
    private static final int SESSION_DOWNLOADED = 10;
    private static final int SESSION_BY_LEVEL_ID = 4;
    private static final int BOOKMARK = 5;
    private static final int BOOKMARK_BY_LEVEL_ID = 6;
    private static final int LEVEL_BY_ID = 7;
    private static final int GLOSSARY = 8;
    private static final int HELP = 9;
    private static final int LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK = 11;
    private static final int BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE = 12;
    private static final int GLOSSARY_JOIN_LEVEL = 13;
    private static final int HELP_JOIN_LEVEL = 14;
    private static final int SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE = 15;
    private static final int PROGRESS = 16;
    private static final int AUDIO_TRACKS = 17;

    /**
     * The field is static, so every provider instance and getHelper share one helper. It stays
     * null until onCreate runs, and until then the synchronized blocks would throw
     * NullPointerException.
     */
    private static DatabaseHelper mOpenHelper;

    /**
     * NO_MATCH makes match return -1 for an unregistered URI, which falls to each switch's default
     * and throws IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        addURI("audio_track", AUDIO_TRACKS);
        addURI("progress", PROGRESS);
        addURI("language", LANGUAGE);
        addURI("level", LEVEL);
        addURI("session", SESSION);
        addURI("session_downloaded", SESSION_DOWNLOADED);
        // The # matches one numeric path segment, so sessionsByLevelId/12 yields
        // SESSION_BY_LEVEL_ID, while sessionsByLevelId/abc matches nothing.
        addURI("sessionsByLevelId/#", SESSION_BY_LEVEL_ID);
        addURI("bookmark", BOOKMARK);
        addURI("glossary", GLOSSARY);
        addURI("help", HELP);
        addURI("bookmarksByLevelId/#", BOOKMARK_BY_LEVEL_ID);
        // The URI level/7 matches here and plain level matches LEVEL; the two patterns differ in
        // segment count, so they never collide.
        addURI("level/#", LEVEL_BY_ID);
        // Multi-segment join paths are accepted only by query; insert, delete and update throw for
        // them.
        addURI("language/level/bookmark", LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK);
        addURI("bookmark/session/level/language", BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);
        addURI("glossary/level", GLOSSARY_JOIN_LEVEL);
        addURI("help/level", HELP_JOIN_LEVEL);
        addURI("session_downloaded/session/level/language", SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE);
    }

    /**
     * Only the eight codes put here have a MIME type. Every type is a vnd.android.cursor.dir type,
     * including the single-id LEVEL_BY_ID.
     */
    private static final SparseArray<String> sMimeTypes;
    static {
        sMimeTypes = new SparseArray<>();
        sMimeTypes.put(LANGUAGE, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.language");
        sMimeTypes.put(LEVEL, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.level");
        sMimeTypes.put(LEVEL_BY_ID, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.level");
        sMimeTypes.put(SESSION, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.session");
        sMimeTypes.put(SESSION_DOWNLOADED, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.session_downloaded");
        sMimeTypes.put(SESSION_BY_LEVEL_ID, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.session");
        sMimeTypes.put(BOOKMARK, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.bookmark");
        sMimeTypes.put(BOOKMARK_BY_LEVEL_ID, "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.bookmark");
    }

    /**
     * Registers the path under the fixed provider authority, so a URI with any other authority
     * never matches.
     */
    private static void addURI(String path, int code) {
        sUriMatcher.addURI(
                "com.lansalio.fluenz.provider",
                path,
                code);
    }

    /**
     * Lets other classes lock on the shared helper and open the same database; it returns null
     * before onCreate has run.
     */
    public static DatabaseHelper getHelper() { return mOpenHelper; }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // If any operation throws, the exception is logged and rethrown, so callers never
        // receive null.
        ContentProviderResult[] results = null;
        // super.applyBatch calls this provider's insert, delete or update for each operation.
        // Those methods lock the same monitor again, which Java allows on the same thread, and
        // their getWritableDatabase returns this same database. As a result, every operation runs
        // inside the single transaction begun here.
        synchronized (mOpenHelper) {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                mOpenHelper.beginTransaction(db);
                results = super.applyBatch(operations);
                // This line is reached only if every operation succeeded; without it,
                // endTransaction rolls back all of the batch's writes.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DLog.d("CHI", "Error batch update", e);
                // The try block can throw only OperationApplicationException or unchecked
                // exceptions, so rethrowing the Exception variable still fits the throws clause.
                throw e;
            } finally {
                // Runs on both success and failure, committing or rolling back before the lock is
                // released.
                db.endTransaction();
                DLog.d("CHI", "Transaction Batch completed " + System.currentTimeMillis());
            }

        }
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        synchronized (mOpenHelper) {

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int returnCount = 0;
            // Only the seven plain table URIs can be deleted from; id, by-level and join URIs,
            // plus progress and audio_track, throw. selection and selectionArgs go straight to
            // SQLite, so a null selection removes every row of the table.
            switch (sUriMatcher.match(uri)) {
                case LANGUAGE:
                    returnCount = db.delete("language", selection, selectionArgs);
                    break;
                case LEVEL:
                    returnCount = db.delete("level", selection, selectionArgs);
                    break;
                case SESSION:
                    returnCount = db.delete("session", selection, selectionArgs);
                    break;
                case SESSION_DOWNLOADED:
                    returnCount = db.delete("session_downloaded", selection, selectionArgs);
                    break;
                case BOOKMARK:
                    returnCount = db.delete("bookmark", selection, selectionArgs);
                    break;
                case GLOSSARY:
                    returnCount = db.delete("glossary", selection, selectionArgs);
                    break;
                case HELP:
                    returnCount = db.delete("help", selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Observers of the request URI are notified even when returnCount is 0. With foreign
            // keys on, deleting language or level rows also removes dependent rows through ON
            // DELETE CASCADE, but the notification goes only to this URI.
            getContext().getApplicationContext().getContentResolver().notifyChange(uri, null);
            return returnCount;
        }
    }

    @Override
    public String getType(Uri uri) {
        // A code without an entry, including -1 from an unmatched URI, makes SparseArray.get
        // return null.
        return sMimeTypes.get(sUriMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Make an internal copy of the ContentValues
        final ContentValues valuesCopy;
        // An empty set of values leaves the NOT NULL columns unfilled, so the insert fails and
        // db.insert returns -1.
        if (values != null)
            valuesCopy = new ContentValues(values);
        else
            valuesCopy = new ContentValues();

        synchronized (mOpenHelper) {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // SQLiteDatabase.insert also returns -1 when it cannot write the row, so the check
            // below treats a failed insert the same as this starting value.
            long rowId = -1;

            switch (sUriMatcher.match(uri)) {
                case LANGUAGE:
                    rowId = db.insert("language", null, valuesCopy);
                    break;
                case LEVEL:
                    rowId = db.insert("level", null, valuesCopy);
                    break;
                case SESSION:
                    rowId = db.insert("session", null, valuesCopy);
                    break;
                case SESSION_DOWNLOADED:
                    rowId = db.insert("session_downloaded", null, valuesCopy);
                    break;
                case BOOKMARK:
                    rowId = db.insert("bookmark", null, valuesCopy);
                    break;
                case GLOSSARY:
                    rowId = db.insert("glossary", null, valuesCopy);
                    break;
                case HELP:
                    rowId = db.insert("help", null, valuesCopy);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Rowids for INTEGER PRIMARY KEY columns start at 1, so any positive value is a new
            // row. For example, rowId 42 on the bookmark URI returns that URI with /42 appended
            // and notifies observers of the bookmark URI.
            if (rowId > 0) {
                getContext().getApplicationContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(uri, Long.toString(rowId));
            }
        }
        // Reached only when rowId stayed at or below 0, after the lock has already been released.
        throw new SQLiteException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {

        // The null check keeps the first helper if another provider instance is created in the
        // same process, so the shared lock object is never replaced.
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext().getApplicationContext());
        }

        // The database itself is opened lazily, on the first getWritableDatabase or
        // getReadableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        DLog.d("TRACK", "Uri query: " + uri.toString());
        // Each case picks the FROM clause and a default sort. The default applies only when
        // sortOrder is null or empty, so a caller's sortOrder always wins.
        switch (sUriMatcher.match(uri)) {
            case LANGUAGE:
                queryBuilder.setTables("language");
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "language_title ASC";
                break;
            case LEVEL:
                queryBuilder.setTables("level");
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "level_number ASC";
                break;
            case SESSION:
                queryBuilder.setTables("session");
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "session_sequence ASC";
                break;
            case SESSION_BY_LEVEL_ID:
                queryBuilder.setTables("session");
                // The id from the URI path becomes a WHERE term that SQLiteQueryBuilder combines
                // with the caller's selection using AND. For example, sessionsByLevelId/12 with
                // the selection session_trial=1 returns only rows where both session_level_id=12
                // and session_trial=1 hold.
                queryBuilder.appendWhere("session_level_id=" + DroidUtil.extractId(uri));
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "session_sequence ASC";
                break;
            case SESSION_DOWNLOADED:
                queryBuilder.setTables("session_downloaded");
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "session_downloaded_timestamp DESC";
                break;
            case BOOKMARK_BY_LEVEL_ID:
                queryBuilder.setTables("bookmark");
                queryBuilder.appendWhere("bookmark_level_id=" + DroidUtil.extractId(uri));
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "bookmark_timestamp DESC";
                break;
            case LEVEL_BY_ID:
                queryBuilder.setTables("level");
                queryBuilder.appendWhere("level_id=" + DroidUtil.extractId(uri));
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "level_number ASC";
                break;
            // The left outer joins keep languages without levels and levels without bookmarks,
            // with the missing side's columns null.
            case LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK:
                table = "language lang "
                        + "LEFT OUTER JOIN level level ON lang.language_id = level.level_language_id"
                        + " LEFT OUTER JOIN bookmark bmark ON level.level_id = bmark.bookmark_level_id";
                queryBuilder.setTables(table);
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "lang.language_title ASC";
                // The cursor is registered on this join's fixed URI instead of the request URI, so
                // it is marked changed only when that constant is notified.
                uri = JoinUri.LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK;
                break;
            // The inner joins drop any bookmark whose session, level or language row is missing.
            // bookmark_session_id is matched against session_fluenz_id, the text id, not against
            // session_id.
            case BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE:

                table = "bookmark bmark "
                        + "INNER JOIN session sess ON bmark.bookmark_session_id = sess.session_fluenz_id"
                        + " INNER JOIN level level ON sess.session_level_id = level.level_id"
                        + " INNER JOIN language lang ON level.level_language_id = lang.language_id";
                queryBuilder.setTables(table);
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "lang.language_title ASC";
                uri = JoinUri.BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE;
                break;
            // Downloads are joined to sessions by their text fluenz id; a download with no
            // matching session, level or language row is left out.
            case SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE:
                table = "session_downloaded session_downloaded "
                        + "INNER JOIN session sess ON session_downloaded.session_downloaded_fluenz_id = sess.session_fluenz_id"
                        + " INNER JOIN level level ON sess.session_level_id = level.level_id"
                        + " INNER JOIN language lang ON level.level_language_id = lang.language_id";
                queryBuilder.setTables(table);
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "lang.language_title ASC";
                uri = JoinUri.BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE;
                break;

            // Each glossary row is paired with its level's columns; a glossary whose level row is
            // missing is excluded.
            case GLOSSARY_JOIN_LEVEL:
                table = "glossary glos "
                        + "INNER JOIN level level ON glos.glossary_level_id = level.level_id";
                queryBuilder.setTables(table);
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "glos.glossary_timestamp ASC";
                uri = JoinUri.GLOSSARY_JOIN_LEVEL;
                break;

            case HELP_JOIN_LEVEL:
                table = "help help "
                        + "INNER JOIN level level ON help.help_level_id = level.level_id";
                queryBuilder.setTables(table);
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "help.help_timestamp ASC";
                uri = JoinUri.HELP_JOIN_LEVEL;
                break;

            // The progress and audio_track tables can be read here, but insert and delete throw
            // for their URIs.
            case PROGRESS:
                queryBuilder.setTables("progress");
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "progress_timestamp DESC";
                break;

            case AUDIO_TRACKS:
                DLog.d("TRACK", "match audio track: " + uri.toString());
                queryBuilder.setTables("audio_track");
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "track_ordinal ASC";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reads take no lock. Write-ahead logging, enabled in onOpen, lets them run alongside a
        // writer and see the last committed data.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // groupBy and having are null, so each joined row comes back as its own cursor row.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering this URI lets notifyChange calls on it, such as those made by insert and
        // delete, mark the cursor as changed.
        cursor.setNotificationUri(getContext().getApplicationContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        synchronized (mOpenHelper) {

            int uriType = sUriMatcher.match(uri);

            // Only language and bookmark URIs pass this check; every other code, including -1,
            // throws IllegalArgumentException.
            switch (uriType) {
                case LANGUAGE:
                case BOOKMARK:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }


            getContext().getApplicationContext().getContentResolver().notifyChange(uri, null);
            return 1;
        }
    }
    /**
     * Owns the schema at VERSION 6. Because the constructor is private, only DataProvider.onCreate
     * creates an instance.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising VERSION makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
         * version as oldVersion; lowering it calls onDowngrade.
         */
        private static final int VERSION = 6;
        private static final String NAME = "Fluenz.db";

        public void beginTransaction(SQLiteDatabase db){
            // A non-exclusive transaction lets other connections keep reading under write-ahead
            // logging while this one writes. The provider and the query classes start their
            // transactions through this method.
            db.beginTransactionNonExclusive();
        }

        private DatabaseHelper(Context context) {
            super(context.getApplicationContext(), NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            DLog.d("TRACK", "onCreate db");
            // Runs only when the database does not exist yet and builds the complete current
            // schema at once, so onUpgrade never runs on a fresh database.
            db.execSQL("CREATE TABLE language"
                    + " (language_id INTEGER PRIMARY KEY,"
                    + "language_fluenz_id TEXT UNIQUE NOT NULL,"
                    + "language_name TEXT NOT NULL,"
                    + "language_title TEXT NOT NULL,"
                    + "language_active INTEGER  NOT NULL" +
                    ")");

            // Once foreign keys are on, each level row needs an existing language_id, and deleting
            // that language also deletes its levels.
            db.execSQL("CREATE TABLE level"
                    + " (level_id INTEGER PRIMARY KEY,"
                    + "level_fluenz_id TEXT UNIQUE NOT NULL,"
                    + "level_title TEXT NOT NULL,"
                    + "level_number TEXT NOT NULL,"
                    + "level_active INTEGER NOT NULL,"
                    + "level_background_pictures_rotation INTEGER NOT NULL,"
                    + "level_drill_configuration_json TEXT NOT NULL,"
                    + "level_zip TEXT NOT NULL,"
                    + "level_language_id INTEGER NOT NULL,"
                    + "FOREIGN KEY (level_language_id) REFERENCES "
                    + "language (language_id) ON DELETE CASCADE)");

            db.execSQL("CREATE TABLE session"
                    + " (session_id INTEGER PRIMARY KEY,"
                    + "session_fluenz_id TEXT NOT NULL,"
                    + "session_title TEXT NOT NULL,"
                    + "session_sequence INTEGER NOT NULL,"
                    + "session_version TEXT NOT NULL,"
                    + "session_content TEXT NOT NULL,"
                    + "session_trial INTEGER NOT NULL DEFAULT 0,"
                    + "session_downloadable_trial INTEGER NOT NULL DEFAULT 0,"
                    + "session_zip TEXT, "
                    + "session_level_id INTEGER NOT NULL,"
                    + "FOREIGN KEY (session_level_id) REFERENCES "
                    + "level (level_id) ON DELETE CASCADE)");

            // This table has no foreign keys, so its rows survive deletion of the sessions and
            // levels they name; its level id is stored as TEXT.
            db.execSQL("CREATE TABLE session_downloaded"
                    + " (session_downloaded_id INTEGER PRIMARY KEY,"
                    + "session_downloaded_timestamp INTEGER NOT NULL,"
                    + "session_downloaded_level_id TEXT NOT NULL,"
                    + "session_downloaded_fluenz_id TEXT NOT NULL,"
                    + "session_downloaded_user_id TEXT NOT NULL,"
                    + "session_downloaded_version TEXT NOT NULL" + ")");

            db.execSQL("CREATE TABLE glossary"
                    + " (glossary_id INTEGER PRIMARY KEY,"
                    + "glossary_json TEXT NOT NULL,"
                    + "glossary_timestamp INTEGER NOT NULL,"
                    + "glossary_level_id INTEGER NOT NULL,"
                    + "FOREIGN KEY (glossary_level_id) REFERENCES "
                    + "level (level_id) ON DELETE CASCADE)");

            db.execSQL("CREATE TABLE help"
                    + " (help_id INTEGER PRIMARY KEY,"
                    + "help_json TEXT NOT NULL,"
                    + "help_timestamp INTEGER NOT NULL,"
                    + "help_level_id INTEGER NOT NULL,"
                    + "FOREIGN KEY (help_level_id) REFERENCES "
                    + "level (level_id) ON DELETE CASCADE)");


            // bookmark_session_id holds a session's text fluenz id rather than session_id, which
            // matches the bookmark join in query.
            db.execSQL("CREATE TABLE bookmark"
                    + " (bookmark_id INTEGER PRIMARY KEY,"
                    + "bookmark_timestamp INTEGER NOT NULL,"
                    + "bookmark_session_id TEXT NOT NULL,"
                    + "bookmark_drill_id TEXT NOT NULL,"
                    + "bookmark_exercise_id TEXT, "
                    + "bookmark_drill_type TEXT NOT NULL,"
                    + "bookmark_level_id INTEGER NOT NULL,"
                    + "FOREIGN KEY (bookmark_level_id) REFERENCES "
                    + "level (level_id) ON DELETE CASCADE)");

            // ON CONFLICT IGNORE makes a plain insert of a second row for the same user and
            // exercise be skipped instead of failing, so the first stored result for that pair is
            // kept.
            db.execSQL("CREATE TABLE progress"
                    + " (progress_id INTEGER PRIMARY KEY,"
                    + "progress_timestamp INTEGER NOT NULL,"
                    + "progress_exercise_fluenz_id TEXT NOT NULL,"
                    + "progress_user_id TEXT NOT NULL,"
                    + "progress_result TEXT NOT NULL,"
                    + "UNIQUE(progress_user_id,progress_exercise_fluenz_id) ON CONFLICT IGNORE)");

            // This definition must stay identical to the one onUpgrade creates for databases older
            // than version 4.
            db.execSQL("CREATE TABLE audio_track"
                   + " (audio_track_id INTEGER PRIMARY KEY,"
                    + "track_code TEXT NOT NULL,"
                    + "track_ordinal INTEGER NOT NULL,"
                    + "track_file_path TEXT NOT NULL)");

        }


        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys=ON");
            db.enableWriteAheadLogging();
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades reuse the upgrade steps. When oldVersion is above newVersion, for example
            // 7 going to 6, none of the checks below is true and the schema is left unchanged.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DLog.d("TRACK", "Upgrading Database from: " + oldVersion + " to: " + newVersion);
            // The checks run in this order, not in version order. From version 3, the progress
            // table is dropped and recreated (losing its rows), then audio_track is created and
            // the session columns are added. From version 5, only progress is recreated.
            if (oldVersion < 6){
                db.execSQL("DROP TABLE IF EXISTS progress");
                db.execSQL("CREATE TABLE progress"
                        + " (progress_id INTEGER PRIMARY KEY,"
                        + "progress_timestamp INTEGER NOT NULL,"
                        + "progress_exercise_fluenz_id TEXT NOT NULL,"
                        + "progress_user_id TEXT NOT NULL,"
                        + "progress_result TEXT NOT NULL,"
                        + "UNIQUE(progress_user_id,progress_exercise_fluenz_id) ON CONFLICT IGNORE)");
            }
            if(oldVersion < 4){
                // Created only for databases older than version 4; a version 4 or 5 database
                // already has this table.
                db.execSQL("CREATE TABLE audio_track"
                        + " (audio_track_id INTEGER PRIMARY KEY,"
                        + "track_code TEXT NOT NULL,"
                        + "track_ordinal INTEGER NOT NULL,"
                        + "track_file_path TEXT NOT NULL)");

            }if(oldVersion < 5){
                DLog.d("TRACK", "Upgrading to TRIAL Database...\n" +
                        "ALTER TABLE session ADD COLUMN session_downloadable_trial INTEGER NOT NULL DEFAULT 0;");

                // Both trial columns are added together for databases older than version 5. The
                // default of 0 fills existing rows, which SQLite requires when ADD COLUMN declares
                // NOT NULL.
                db.execSQL("ALTER TABLE session ADD COLUMN session_trial INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE session ADD COLUMN session_downloadable_trial INTEGER NOT NULL DEFAULT 0;");
                DLog.d("TRACK", "Upgrade to TRIAL Database: SUCCESS");
            }
        }
    }
}
