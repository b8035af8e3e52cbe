/*
 * Builds content URIs that name multi-table joins by passing the table URIs from DatabaseContract
 * through nested DroidUtil.catLastPathSegment calls. The innermost call takes the first two
 * tables' URIs, and each outer call combines that result with the next table's URI. The nesting
 * therefore fixes the order of tables in each constant, read from the innermost arguments outward,
 * matching the order in the field name. Each Uri is computed once, when the class initialises.
 */
package com.lansalio.fluenz.persistence;

import android.net.Uri;

import com.lansalio.android.commons.DroidUtil;

public class JoinUri {
    /**
     * Combines the language URI with the level URI, then adds the bookmark URI to that result.
     */
    public static final Uri LANGUAGE_JOIN_LEVEL_JOIN_BOOKMARK = DroidUtil.catLastPathSegment(
            DroidUtil.catLastPathSegment(
                    DatabaseContract.LanguageContract.info.URI,
                    DatabaseContract.LevelContract.info.URI
            ),
            DatabaseContract.BookmarkContract.info.URI
    );

    /**
     * Three nested calls chain four tables, starting from the bookmark URI.
     */
    public static final Uri BOOKMARK_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE = DroidUtil.catLastPathSegment(
            DroidUtil.catLastPathSegment(
                    DroidUtil.catLastPathSegment(
                            DatabaseContract.BookmarkContract.info.URI,
                            DatabaseContract.SessionContract.info.URI
                    ),
                    DatabaseContract.LevelContract.info.URI
            ),
            DatabaseContract.LanguageContract.info.URI
    );

    public static final Uri GLOSSARY_JOIN_LEVEL = DroidUtil.catLastPathSegment(
            DatabaseContract.GlossaryContract.info.URI,
            DatabaseContract.LevelContract.info.URI
    );

    public static final Uri HELP_JOIN_LEVEL = DroidUtil.catLastPathSegment(
            DatabaseContract.HelpContract.info.URI,
            DatabaseContract.LevelContract.info.URI
    );

    public static final Uri SESSION_DOWNLOADED_JOIN_SESSION_JOIN_LEVEL_JOIN_LANGUAGE = DroidUtil.catLastPathSegment(
            DroidUtil.catLastPathSegment(
                    DroidUtil.catLastPathSegment(
                            DatabaseContract.SessionDownloadedContract.info.URI,
                            DatabaseContract.SessionContract.info.URI
                    ),
                    DatabaseContract.LevelContract.info.URI
            ),
            DatabaseContract.LanguageContract.info.URI
    );
}
