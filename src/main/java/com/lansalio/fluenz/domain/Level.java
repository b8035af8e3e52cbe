/*
 * Holds one level of a language as read, with its zip and number kept as strings, and one mutable
 * bookmark that is attached after construction.
 */
package com.lansalio.fluenz.domain;

/**
 * A level of a language; an inactive level is not owned and stays locked.
 */
public class Level {
    private final Long id;
    private final String fluenzId;
    private final String title;
    /**
     * Kept as text, so it is shown as read and is neither reformatted nor compared as a number.
     */
    private final String number;
    private final boolean active;
    private final String zip;
    /**
     * The only mutable field: null until setBookmark is called, and it may be set back to null.
     */
    private Bookmark bookmark;

    public Level(Long id, String fluenzId, String title, String number, boolean active, String zip) {
        this.id = id;
        this.fluenzId = fluenzId;
        this.title = title;
        this.number = number;
        this.active = active;
        this.zip = zip;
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

    public String getNumber() {
        return number;
    }

    public boolean isActive() {
        return active;
    }

    public String getZip() {
        return zip;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }
}
