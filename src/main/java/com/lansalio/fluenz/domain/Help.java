/*
 * Holds one level's help content as unparsed JSON text, with its row id, the level's id and the
 * time it was stored. All four values are fixed at construction.
 */
package com.lansalio.fluenz.domain;

import java.util.Date;

/**
 * The help of a level as the server sent it, kept as JSON with the time it was stored.
 */
public class Help {
    private final Long id;
    private final Long levelId;
    private final String json;
    private final Date timestamp;

    public Help(Long id, Long levelId, String json, Date timestamp) {
        this.id = id;
        this.levelId = levelId;
        this.json = json;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public Long getLevelId() {
        return levelId;
    }

    public String getJson() {
        return json;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
