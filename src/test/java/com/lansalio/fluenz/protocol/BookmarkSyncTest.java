/*
 * Logs in to the main menu through ServerTest and hands the sync manager one-bookmark replies for
 * level SP1 in turn. After each reply it reads the first row of the bookmark list to see what the
 * device kept. The replies step through the cases: an H bookmark stored as H1, an older one, an H2
 * one and a newer one.
 */
package com.lansalio.fluenz.protocol;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.google.gson.Gson;
import com.lansalio.fluenz.ServerTest;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.parser.ProgressData;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.CursorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which synced bookmark the device keeps for a level. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest extends ServerTest {

    /**
     * Plain Gson builds the reply: one bookmark of session SP101, level SP1, exercise 0, with the
     * timestamp written as a JSON number.
     */
    private static ProgressData reply(String drillId, String drillType, long timestamp) {
        return new Gson().fromJson("{\"bookmarks\":[{\"drill_id\":\"" + drillId + "\",\"drill_type\":\"" + drillType
                + "\",\"exercise_id\":\"0\",\"level_id\":\"SP1\",\"session_id\":\"SP101\",\"last_modified_timestamp\":" + timestamp + "}]}", ProgressData.class);
    }

    /**
     * Only the first row is read, through the query the app uses for its list. Try-with-resources
     * closes the cursor even when extraction throws.
     */
    private static Bookmark levelBookmark(MenuActivity menu) {
        try (Cursor cursor = BookmarkQueries.getBookmarksList().executeQuery(menu)) {
            cursor.moveToFirst();
            return CursorUtil.extractExtendedBookmarkInfoFromCursor(cursor);
        }
    }

    @Test
    public void aSyncedBookmarkReplacesTheLevelsOnlyWhenNewerWithHReadAsH1AndH2LeftOut() throws Exception {
        MenuActivity menu = logInToMainMenu();
        FluenzSyncManager sync = FluenzSyncManager.getInstance();
        sync.syncBookmarks(reply("SP101H1", "H", 2000));
        assertEquals("H1", levelBookmark(menu).getDrillType());
        // 1000 is older than the stored 2000, so SP101A1 is not kept.
        sync.syncBookmarks(reply("SP101A1", "A", 1000));
        assertEquals("an older one is left out", "SP101H1", levelBookmark(menu).getDrillId());
        sync.syncBookmarks(reply("SP101H2", "H2", 3000));
        assertEquals("H2 is left out", "SP101H1", levelBookmark(menu).getDrillId());
        // 4000 is newer than the stored 2000; the H2 reply at 3000 never replaced it.
        sync.syncBookmarks(reply("SP101D1", "D", 4000));
        assertEquals("a newer one replaces it", "SP101D1", levelBookmark(menu).getDrillId());
    }
}
