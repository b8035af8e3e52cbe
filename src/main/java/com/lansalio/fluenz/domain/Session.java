/*
 * Holds one session of a level as read, with its texts, version and zip kept as strings and the
 * two trial flags; the level id is the one field set after construction.
 */
package com.lansalio.fluenz.domain;

/**
 * A session of a level. Numbered sessions have a numeric title; the introduction and the
 * conclusion do not.
 */
public class Session {
    private final Long id;
    private final String fluenzId;
    private final String title;
    /**
     * Kept as text; nothing here orders sessions by it.
     */
    private final String sequence;
    private final String version;
    private final String content;
    private final String zip;
    private final boolean trial;
    private final boolean downloadableTrial;
    /**
     * Null until setLevelId is called; the constructor does not take it.
     */
    private Long levelId;

    public Session(Long id, String fluenzId, String title, String sequence, String version, String content,
                   String zip, boolean trial, boolean downloadableTrial) {
        this.id = id;
        this.fluenzId = fluenzId;
        this.title = title;
        this.sequence = sequence;
        this.version = version;
        this.content = content;
        this.zip = zip;
        this.trial = trial;
        this.downloadableTrial = downloadableTrial;
    }

    public Long getId() {
        return id;
    }

    public String getFluenzId() {
        return fluenzId;
    }

    public String getTitle() {
        return title;
    }

    public String getSequence() {
        return sequence;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getZip() {
        return zip;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isDownloadableTrial() {
        return downloadableTrial;
    }

    public Long getLevelId() {
        return levelId;
    }

    public void setLevelId(Long levelId) {
        this.levelId = levelId;
    }

    /**
     * True for a null title and for any title that, once trimmed, is not all digits: " 12 " gives
     * false, while "Intro" and an empty title give true.
     */
    public boolean isIntroConclusion() {
        return title == null || !title.trim().matches("\\d+");
    }
}
