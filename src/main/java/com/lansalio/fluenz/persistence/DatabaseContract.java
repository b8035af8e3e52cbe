/*
 * Defines the fixed names that a content provider and its SQL queries share. Each table has one
 * nested contract class holding its column names. Inside it, an info class carries the table name,
 * the SQL alias, the MIME types, the default ORDER BY clauses and the content URIs, and most
 * contracts also have an alias class with alias-qualified column names. Every URI is built on
 * BASE_URI, and every MIME type is one of the two shared prefixes plus the table name. The
 * contract classes have private constructors and hold only constants.
 */
package com.lansalio.fluenz.persistence;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Fluenz database contract.
 */
public class DatabaseContract {

    /**
     * Combined with AUTHORITY to form BASE_URI, so every URI in the contract uses the content
     * scheme that ContentResolver routes to providers.
     */
    public static final String SCHEME = "content";
    /**
     * ContentResolver sends a content URI to the provider whose declared authority equals this
     * string, so changing it means changing the provider's registration the same way.
     */
    public static final String AUTHORITY = "com.lansalio.fluenz.provider";
    private static final Uri BASE_URI = Uri.parse(SCHEME + "://" + AUTHORITY);

    /**
     * The table name is appended after the trailing dot. For session this gives
     * "vnd.android.cursor.item/vnd.com.lansalio.fluenz.provider.session", the single-row
     * MIME type.
     */
    private static final String BASE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.lansalio.fluenz.provider.";
    /**
     * The directory (multi-row) counterpart of the item prefix. For session it yields
     * "vnd.android.cursor.dir/vnd.com.lansalio.fluenz.provider.session".
     */
    private static final String BASE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.lansalio.fluenz.provider.";

    /**
     * Each contract implements BaseColumns but declares its own _ID, which hides the interface's
     * "_id". So SessionContract._ID is "session_id", while code that reads BaseColumns._ID still
     * gets "_id". Every column name carries its table's prefix, which keeps the names shown here
     * distinct across tables, so a join does not produce two result columns with the same name.
     */
    public static final class SessionContract implements BaseColumns {
        public static final String _ID = "session_id";
        public static final String FLUENZ_ID = "session_fluenz_id";
        public static final String LEVEL_ID = "session_level_id";
        public static final String VERSION = "session_version";
        public static final String SEQUENCE = "session_sequence";
        public static final String TITLE = "session_title";
        public static final String CONTENT = "session_content";
        public static final String ZIP = "session_zip";
        public static final String TRIAL = "session_trial";
        public static final String TRIAL_DOWNLOADABLE = "session_downloadable_trial";

        private SessionContract() {
        }

        /**
         * Holds the session table's SQL and URI metadata. Its strings are constant expressions, so
         * DEFAULT_SORT_ORDER_WITH_ALIAS can read alias.SEQUENCE while alias reads info.ALIAS, and
         * the compiler inlines both with no class-initialisation cycle.
         */
        public static final class info {
            public static final String TABLE_NAME = "session";
            public static final String ALIAS = "sess";
            /**
             * Evaluates to "session sess", meant for a FROM or JOIN clause so that the
             * sess-qualified names in the alias class resolve.
             */
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * The unqualified "session_sequence ASC" fits single-table queries, while the next
             * line's "sess.session_sequence ASC" is for queries that refer to the table as sess.
             */
            public static final String DEFAULT_SORT_ORDER = SEQUENCE + " ASC";
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.SEQUENCE + " ASC";
            /**
             * Unlike the strings above, this Uri is built when the class initialises; it is not a
             * compile-time constant.
             */
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);

            public static final String WITH_LEVEL_ID_PATH = "sessionsByLevelId";
            public static final Uri WITH_LEVEL_ID_URI = Uri.withAppendedPath(BASE_URI, WITH_LEVEL_ID_PATH);
        }

        /**
         * Each field prefixes a column with the sess alias, for example _ID becomes
         * "sess.session_id". These names only resolve in SQL that introduces the table through
         * TABLE_NAME_WITH_ALIAS.
         */
        public static final class alias {
            public static final String _ID = SessionContract.info.ALIAS + "." + SessionContract._ID;
            public static final String FLUENZ_ID = SessionContract.info.ALIAS + "." + SessionContract.FLUENZ_ID;
            public static final String LEVEL = SessionContract.info.ALIAS + "." + SessionContract.LEVEL_ID;
            public static final String SEQUENCE = SessionContract.info.ALIAS + "." + SessionContract.SEQUENCE;
            public static final String TITLE = SessionContract.info.ALIAS + "." + SessionContract.TITLE;
            public static final String CONTENT = SessionContract.info.ALIAS + "." + SessionContract.CONTENT;
            public static final String ZIP = SessionContract.info.ALIAS + "." + SessionContract.ZIP;
            public static final String TRIAL_DOWNLOADABLE = SessionContract.info.ALIAS + "." + SessionContract.TRIAL_DOWNLOADABLE;
            public static final String VERSION = SessionContract.info.ALIAS + "." + SessionContract.VERSION;
        }
    }

    /**
     * Unlike the other contracts, the audio track has no ALIAS, no alias class and no qualified
     * sort order. It offers only unqualified names, with rows ordered by track_ordinal ascending.
     */
    public static final class AudioTrackContract implements BaseColumns {
        public static final String _ID = "audio_track_id";
        public static final String TRACK_CODE = "track_code";
        public static final String ORDINAL = "track_ordinal";
        public static final String PATH = "track_file_path";

        private AudioTrackContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "audio_track";
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            public static final String DEFAULT_SORT_ORDER = ORDINAL + " ASC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        }
    }

    /**
     * Stores a JSON column per level, keyed by glossary_level_id and stamped by
     * glossary_timestamp. Its layout mirrors HelpContract field for field, apart from the
     * prefixes.
     */
    public static final class GlossaryContract implements BaseColumns {
        public static final String _ID = "glossary_id";
        public static final String LEVEL_ID = "glossary_level_id";
        public static final String JSON = "glossary_json";
        public static final String TIMESTAMP = "glossary_timestamp";

        private GlossaryContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "glossary";
            public static final String ALIAS = "glos";
            /**
             * Evaluates to "glossary glos", the form the glos-qualified alias names depend on.
             */
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * Ascending timestamp puts the smallest glossary_timestamp first; the qualified
             * variant is "glos.glossary_timestamp ASC".
             */
            public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " ASC";
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.TIMESTAMP + " ASC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);

            public static final String WITH_LEVEL_ID_PATH = "glossaryByLevelId";
            public static final Uri WITH_LEVEL_ID_URI = Uri.withAppendedPath(BASE_URI, WITH_LEVEL_ID_PATH);
        }

        /**
         * All four glossary columns are covered, for example JSON becomes "glos.glossary_json".
         */
        public static final class alias {
            public static final String _ID = GlossaryContract.info.ALIAS + "." + GlossaryContract._ID;
            public static final String LEVEL_ID = GlossaryContract.info.ALIAS + "." + GlossaryContract.LEVEL_ID;
            public static final String JSON = GlossaryContract.info.ALIAS + "." + GlossaryContract.JSON;
            public static final String TIMESTAMP = GlossaryContract.info.ALIAS + "." + GlossaryContract.TIMESTAMP;
        }
    }

    public static final class HelpContract implements BaseColumns {
        public static final String _ID = "help_id";
        public static final String LEVEL_ID = "help_level_id";
        public static final String JSON = "help_json";
        public static final String TIMESTAMP = "help_timestamp";

        private HelpContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "help";
            /**
             * The alias equals the table name, so TABLE_NAME_WITH_ALIAS is "help help" and
             * alias.JSON is "help.help_json". SQL accepts aliasing a table to its own name, and
             * the qualified names still resolve.
             */
            public static final String ALIAS = "help";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " ASC";
            /**
             * Evaluates to "help.help_timestamp ASC".
             */
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.TIMESTAMP + " ASC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);

            public static final String WITH_LEVEL_ID_PATH = "helpByLevelId";
            public static final Uri WITH_LEVEL_ID_URI = Uri.withAppendedPath(BASE_URI, WITH_LEVEL_ID_PATH);
        }

        public static final class alias {
            public static final String _ID = HelpContract.info.ALIAS + "." + HelpContract._ID;
            public static final String LEVEL_ID = HelpContract.info.ALIAS + "." + HelpContract.LEVEL_ID;
            public static final String JSON = HelpContract.info.ALIAS + "." + HelpContract.JSON;
            public static final String TIMESTAMP = HelpContract.info.ALIAS + "." + HelpContract.TIMESTAMP;
        }
    }

    /**
     * Each bookmark row links a drill, its type, a session, a level and an exercise. Joins with
     * session and level go through bookmark_session_id and bookmark_level_id.
     */
    public static final class BookmarkContract implements BaseColumns {
        public static final String _ID = "bookmark_id";
        public static final String DRILL_ID = "bookmark_drill_id";
        public static final String DRILL_TYPE = "bookmark_drill_type";
        public static final String SESSION_ID = "bookmark_session_id";
        public static final String LEVEL_ID = "bookmark_level_id";
        public static final String EXERCISE_ID = "bookmark_exercise_id";
        public static final String TIMESTAMP = "bookmark_timestamp";

        private BookmarkContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "bookmark";
            public static final String ALIAS = "bmark";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * Bookmarks default to descending timestamp, largest value first, unlike the ascending
             * order used by session, glossary and help.
             */
            public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
            /**
             * Evaluates to "bmark.bookmark_timestamp DESC" for queries that alias the table as
             * bmark.
             */
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.TIMESTAMP + " DESC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);

            public static final String WITH_LEVEL_ID_PATH = "bookmarksByLevelId";
            public static final Uri WITH_LEVEL_ID_URI = Uri.withAppendedPath(BASE_URI, WITH_LEVEL_ID_PATH);
        }

        /**
         * Qualifies bookmark columns with bmark, for example SESSION_ID becomes
         * "bmark.bookmark_session_id". EXERCISE_ID has no entry here.
         */
        public static final class alias {
            public static final String _ID = BookmarkContract.info.ALIAS + "." + BookmarkContract._ID;
            public static final String DRILL_ID = BookmarkContract.info.ALIAS + "." + BookmarkContract.DRILL_ID;
            public static final String DRILL_TYPE = BookmarkContract.info.ALIAS + "." + BookmarkContract.DRILL_TYPE;
            public static final String SESSION_ID = BookmarkContract.info.ALIAS + "." + BookmarkContract.SESSION_ID;
            public static final String LEVEL_ID = BookmarkContract.info.ALIAS + "." + BookmarkContract.LEVEL_ID;
            public static final String TIMESTAMP = BookmarkContract.info.ALIAS + "." + BookmarkContract.TIMESTAMP;
        }
    }

    public static final class SessionDownloadedContract implements BaseColumns {
        public static final String _ID = "session_downloaded_id";
        public static final String TIMESTAMP = "session_downloaded_timestamp";
        /**
         * The Java name is SESSION_ID but the stored column is "session_downloaded_fluenz_id". SQL
         * and ContentValues see only the string, so code must refer to the column through this
         * constant.
         */
        public static final String SESSION_ID = "session_downloaded_fluenz_id";
        public static final String LEVEL_ID = "session_downloaded_level_id";
        public static final String USER_ID = "session_downloaded_user_id";
        public static final String VERSION = "session_downloaded_version";

        private SessionDownloadedContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "session_downloaded";
            /**
             * The alias matches the table name, so TABLE_NAME_WITH_ALIAS is "session_downloaded
             * session_downloaded" and alias.TIMESTAMP is
             * "session_downloaded.session_downloaded_timestamp".
             */
            public static final String ALIAS = "session_downloaded";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * Largest timestamp first, in both the plain and the qualified form.
             */
            public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.TIMESTAMP + " DESC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        }

        public static final class alias {
            public static final String _ID = SessionDownloadedContract.info.ALIAS + "." + SessionDownloadedContract._ID;
            public static final String TIMESTAMP = SessionDownloadedContract.info.ALIAS + "." + SessionDownloadedContract.TIMESTAMP;
            public static final String SESSION_ID = SessionDownloadedContract.info.ALIAS + "." + SessionDownloadedContract.SESSION_ID;
            public static final String USER_ID = SessionDownloadedContract.info.ALIAS + "." + SessionDownloadedContract.USER_ID;
            public static final String VERSION = SessionDownloadedContract.info.ALIAS + "." + SessionDownloadedContract.VERSION;
        }
    }

    /**
     * Progress has an ALIAS but no alias class, so its only qualified name is the sort order built
     * inline below.
     */
    public static final class ProgressContract implements BaseColumns {
        public static final String _ID = "progress_id";
        public static final String USER_ID = "progress_user_id";
        public static final String EXERCISE_ID = "progress_exercise_fluenz_id";
        public static final String RESULT = "progress_result";
        public static final String TIMESTAMP = "progress_timestamp";

        private ProgressContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "progress";
            public static final String ALIAS = "prog";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " DESC";
            /**
             * Builds the qualified column from ALIAS directly because there is no alias class,
             * giving "prog.progress_timestamp DESC".
             */
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = ALIAS + "." + TIMESTAMP + " DESC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        }
    }

    /**
     * Levels belong to a language through level_language_id. LevelContract.alias.LANGUAGE_ID and
     * LanguageContract.alias._ID give the qualified pair for that join.
     */
    public static final class LevelContract implements BaseColumns {
        public static final String _ID = "level_id";
        public static final String FLUENZ_ID = "level_fluenz_id";
        public static final String LANGUAGE_ID = "level_language_id";
        public static final String TITLE = "level_title";
        public static final String ACTIVE = "level_active";
        public static final String NUMBER = "level_number";
        public static final String DRILL_CONFIGURATION_JSON = "level_drill_configuration_json";
        public static final String ZIP = "level_zip";
        public static final String BACKGROUND_PICTURES_ROTATION = "level_background_pictures_rotation";

        private LevelContract() {
        }

        public static final class info {
            public static final String TABLE_NAME = "level";
            /**
             * The alias equals the table name, so the join form is "level level" and qualified
             * names read like "level.level_number".
             */
            public static final String ALIAS = "level";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * Levels sort by level_number ascending; the qualified form is "level.level_number
             * ASC".
             */
            public static final String DEFAULT_SORT_ORDER = NUMBER + " ASC";
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.NUMBER + " ASC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);

            public static final String WITH_LANGUAGE_ID_PATH = "levelsWithLanguage";
            public static final Uri WITH_LANGUAGE_ID_URI = Uri.withAppendedPath(BASE_URI, WITH_LANGUAGE_ID_PATH);
        }

        public static final class alias {
            public static final String _ID = LevelContract.info.ALIAS + "." + LevelContract._ID;
            public static final String FLUENZ_ID = LevelContract.info.ALIAS + "." + LevelContract.FLUENZ_ID;
            public static final String TITLE = LevelContract.info.ALIAS + "." + LevelContract.TITLE;
            public static final String LANGUAGE_ID = LevelContract.info.ALIAS + "." + LevelContract.LANGUAGE_ID;
            public static final String ACTIVE = LevelContract.info.ALIAS + "." + LevelContract.ACTIVE;
            public static final String NUMBER = LevelContract.info.ALIAS + "." + LevelContract.NUMBER;
            public static final String DRILL_CONFIGURATION_JSON = LevelContract.info.ALIAS + "." + LevelContract.DRILL_CONFIGURATION_JSON;
            public static final String ZIP = LevelContract.info.ALIAS + "." + LevelContract.ZIP;
            public static final String BACKGROUND_PICTURES_ROTATION = LevelContract.info.ALIAS + "." + LevelContract.BACKGROUND_PICTURES_ROTATION;
        }
    }

    public static final class LanguageContract implements BaseColumns {
        public static final String _ID = "language_id";
        public static final String FLUENZ_ID = "language_fluenz_id";
        public static final String TITLE = "language_title";
        public static final String NAME = "language_name";
        public static final String ACTIVE = "language_active";

        private LanguageContract() {
        }

        public static final class info {
            /**
             * ALIAS is declared before TABLE_NAME, which is harmless because both are constants,
             * and TABLE_NAME_WITH_ALIAS still evaluates to "language lang".
             */
            public static final String ALIAS = "lang";
            public static final String TABLE_NAME = "language";
            public static final String TABLE_NAME_WITH_ALIAS = TABLE_NAME + " " + ALIAS;
            public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + TABLE_NAME;
            public static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + TABLE_NAME;
            /**
             * Languages sort alphabetically by language_title, or by "lang.language_title ASC"
             * when the table is aliased.
             */
            public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
            public static final String DEFAULT_SORT_ORDER_WITH_ALIAS = alias.TITLE + " ASC";
            public static final Uri URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        }

        /**
         * Qualifies every language column with lang, for example NAME becomes
         * "lang.language_name".
         */
        public static final class alias {
            public static final String _ID = LanguageContract.info.ALIAS + "." + LanguageContract._ID;
            public static final String FLUENZ_ID = LanguageContract.info.ALIAS + "." + LanguageContract.FLUENZ_ID;
            public static final String TITLE = LanguageContract.info.ALIAS + "." + LanguageContract.TITLE;
            public static final String NAME = LanguageContract.info.ALIAS + "." + LanguageContract.NAME;
            public static final String ACTIVE = LanguageContract.info.ALIAS + "." + LanguageContract.ACTIVE;
        }
    }

    private DatabaseContract() {
    }
}
