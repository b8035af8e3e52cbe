/*
 * Carries a saved reading position. The constructor sets the fixed session and drill ids, the
 * drill type and the save time. The language, level and session ids and names are filled in later
 * through setters and stay null until then. The session number is parsed from text.
 */
package com.lansalio.fluenz.domain;

import java.util.Date;

/**
 * Where the user left off in a level: the session and drill, with the names of the language,
 * level and session that hold it.
 */
public class Bookmark {
    /**
     * A boxed Long, so the id may be null.
     */
    private final Long id;
    private final String sessionId;
    private final String drillId;
    private final String drillType;
    /**
     * getTimestamp returns this same Date object, not a copy, so a caller that changes it changes
     * the bookmark.
     */
    private final Date timestamp;
    private String languageId;
    private String languageFluenzId;
    private String languageName;
    private String levelId;
    private String levelFluenzId;
    private String levelName;
    private String sessionName;
    private Integer sessionNumber;

    public Bookmark(Long id, String sessionId, String drillId, String drillType, Date timestamp) {
        this.id = id;
        this.sessionId = sessionId;
        this.drillId = drillId;
        this.drillType = drillType;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDrillId() {
        return drillId;
    }

    public String getDrillType() {
        return drillType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageFluenzId() {
        return languageFluenzId;
    }

    public void setLanguageFluenzId(String languageFluenzId) {
        this.languageFluenzId = languageFluenzId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelFluenzId() {
        return levelFluenzId;
    }

    public void setLevelFluenzId(String levelFluenzId) {
        this.levelFluenzId = levelFluenzId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /** The session's sequence number, or null when it is not a number. */
    public Integer getSessionNumber() {
        return sessionNumber;
    }

    /**
     * Spaces around the text are trimmed first, so " 12 " gives 12. "12a" gives null instead of
     * throwing, and null input gives null.
     */
    public void setSessionNumber(String sessionNumber) {
        try {
            this.sessionNumber = sessionNumber == null ? null : Integer.valueOf(sessionNumber.trim());
        } catch (NumberFormatException e) {
            this.sessionNumber = null;
        }
    }
}
