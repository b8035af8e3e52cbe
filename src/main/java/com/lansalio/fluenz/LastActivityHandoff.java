/*
 * Gathers, from a stored bookmark and an incoming LastActivity, the values a handoff display
 * needs. These are a MenuSubItem keyed "sessionId/drillId" and titled "language level", the device
 * name, a formatted elapsed time, an id taken from the activity timestamp, the drill title, and a
 * session label. The drill title is found by loading the level's drill configurations from the
 * database and looking up the activity's drill type. All of this is done once in the constructor,
 * and the setters only overwrite individual fields afterwards.
 */
package com.lansalio.fluenz;

import android.database.Cursor;

import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.interfaces.LastActivity;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.util.ViewUtil;

import java.util.LinkedHashMap;

/**
 * Simple DTO for keeping the last activity handoff info
 */
public class LastActivityHandoff {
    private MenuSubItem bookmark;
    private String device;
    private String drill;
    private String id;
    private String level;
    private String session;
    private String language;
    private String time;

    /**
     * LastActivityHandoff constructor
     *
     * @param lastBookmark the last bookmark
     * @param lastActivity the last activity
     */
    public LastActivityHandoff(Bookmark lastBookmark, LastActivity lastActivity) {
        // The key joins the session id and drill id with a slash. For example, session 12 and
        // drill 3 give "12/3".
        String uniqueId = lastBookmark.getSessionId() + "/" + lastBookmark.getDrillId();
        String languageLevel = lastBookmark.getLanguageName() + " " + lastBookmark.getLevelName();

        bookmark = new MenuSubItem(uniqueId, languageLevel);
        bookmark.fillFrom(lastBookmark);

        device = lastActivity.getDeviceName();
        language = lastBookmark.getLanguageName();
        level = lastBookmark.getLevelName();

        // The suffix is added only when the formatted duration is non-empty, so an empty duration
        // stays empty instead of becoming just the suffix.
        time = ViewUtil.formatDuration(lastActivity.getTimeAgo());
        if (time.length() > 0) {
            time += " " + DApplication.getStringFrom(R.string.lah_duration_suffix);
        }

        // The timestamp's string form serves as the id, the same form LastActivityHandoffMonitor
        // compares with the stored last handoff id.
        id = lastActivity.getActivityTimestamp().toString();

        Cursor cursor = LevelQueries.getLevelDrillsConfiguration(Long.valueOf(lastBookmark.getLevelId()))
                .executeQuery(DApplication.getInstance());
        if (cursor != null) {
            // Moves the cursor onto its first row before the configurations are extracted from it.
            cursor.moveToNext();
            LinkedHashMap<String, DrillConfigurationParser> drillsDataConfiguration = CursorUtil.extractDrillConfigurationsDataFromCursor(cursor);
            DrillConfigurationParser drillConfigurationParser = drillsDataConfiguration.get(lastActivity.getDrillType());
            // drill is set only when the cursor is non-null. A drill type missing from the
            // configurations leaves the drill title empty.
            drill = drillConfigurationParser != null ? drillConfigurationParser.getTitle() : "";

            // The cursor is closed here, after the lookup, only on this non-null path.
            cursor.close();
        }

        String sessionHeader = DApplication.getStringFrom(R.string.session_menu_session);
        session = lastBookmark.getSessionName();
        // The header is added only when the name does not already contain it, so the header never
        // appears twice. For example, header H with name "4" gives "H 4", while the name "H 4" is
        // left unchanged.
        if (!session.contains(sessionHeader)) {
            session = sessionHeader + " " + session;
        }
    }

    public MenuSubItem getBookmark() {
        return bookmark;
    }

    public String getDevice() {
        return device;
    }

    public String getDrill() {
        return drill;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getLanguage() {
        return language;
    }

    public String getSession() {
        return session;
    }

    public String getTime() {
        return time;
    }

    public void setDrill(String drill) {
        this.drill = drill;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
