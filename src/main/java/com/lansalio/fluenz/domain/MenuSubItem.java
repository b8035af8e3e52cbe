/*
 * Holds what one menu row needs to show itself and to reopen the place it stands for. Its three
 * constructors set the id and title, plus either a thumbnail or the active and trial flags.
 * fillFrom then copies a bookmark's position into the language, level, session and drill fields,
 * and every field except thumbnail, active and trial can also be set one by one.
 */
package com.lansalio.fluenz.domain;

/**
 * A row inside a menu entry: a level, a session, a downloaded session or the last activity, with
 * the ids and names that opening it needs.
 */
public class MenuSubItem {
    private String id;
    private String title;
    private String thumbnail;
    /**
     * Rows built with the two- or three-argument constructors are active.
     */
    private boolean active = true;
    /**
     * A Boolean, so it is null for rows built without the trial argument, which a caller can tell
     * apart from false.
     */
    private Boolean trial;
    private String drillId;
    private String drillType;
    private String languageId;
    private String languageFluenzId;
    private String languageName;
    private String levelId;
    private String levelFluenzId;
    private String levelName;
    private String sessionFluenzId;
    private String sessionName;
    private String sessionNumber;

    public MenuSubItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public MenuSubItem(String id, String title, String thumbnail) {
        this(id, title);
        this.thumbnail = thumbnail;
    }

    public MenuSubItem(String id, String title, boolean active, Boolean trial) {
        this(id, title);
        this.active = active;
        this.trial = trial;
    }

    /** Copies where a bookmark stands: its language, level, session and drill. */
    public void fillFrom(Bookmark bookmark) {
        // Overwrites all eleven position fields, including with any nulls the bookmark returns;
        // the id, title, thumbnail and flags are left as they were. A null bookmark throws a
        // NullPointerException.
        languageId = bookmark.getLanguageId();
        languageFluenzId = bookmark.getLanguageFluenzId();
        languageName = bookmark.getLanguageName();
        levelId = bookmark.getLevelId();
        levelFluenzId = bookmark.getLevelFluenzId();
        levelName = bookmark.getLevelName();
        // The bookmark's session id goes into the field named for the session fluenz id.
        sessionFluenzId = bookmark.getSessionId();
        sessionName = bookmark.getSessionName();
        // Padded to at least two digits, so session 7 becomes "07" and 12 stays "12"; a null
        // number stays null rather than being formatted.
        sessionNumber = bookmark.getSessionNumber() == null ? null : String.format("%02d", bookmark.getSessionNumber());
        drillId = bookmark.getDrillId();
        drillType = bookmark.getDrillType();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getThumbnail() { return thumbnail; }
    public boolean isActive() { return active; }
    public Boolean getTrial() { return trial; }
    public String getDrillId() { return drillId; }
    public void setDrillId(String drillId) { this.drillId = drillId; }
    public String getDrillType() { return drillType; }
    public void setDrillType(String drillType) { this.drillType = drillType; }
    public String getLanguageId() { return languageId; }
    public void setLanguageId(String languageId) { this.languageId = languageId; }
    public String getLanguageFluenzId() { return languageFluenzId; }
    public void setLanguageFluenzId(String languageFluenzId) { this.languageFluenzId = languageFluenzId; }
    public String getLanguageName() { return languageName; }
    public void setLanguageName(String languageName) { this.languageName = languageName; }
    public String getLevelId() { return levelId; }
    public void setLevelId(String levelId) { this.levelId = levelId; }
    public String getLevelFluenzId() { return levelFluenzId; }
    public void setLevelFluenzId(String levelFluenzId) { this.levelFluenzId = levelFluenzId; }
    public String getLevelName() { return levelName; }
    public void setLevelName(String levelName) { this.levelName = levelName; }
    public String getSessionFluenzId() { return sessionFluenzId; }
    public void setSessionFluenzId(String sessionFluenzId) { this.sessionFluenzId = sessionFluenzId; }
    public String getSessionName() { return sessionName; }
    public void setSessionName(String sessionName) { this.sessionName = sessionName; }
    public String getSessionNumber() { return sessionNumber; }
    public void setSessionNumber(String sessionNumber) { this.sessionNumber = sessionNumber; }
}
