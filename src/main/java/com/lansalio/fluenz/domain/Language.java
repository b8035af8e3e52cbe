/*
 * Holds one language with its identifiers and the levels attached to it after construction; its
 * natural order lets a list of languages be sorted with the active ones leading.
 */
package com.lansalio.fluenz.domain;

import java.util.ArrayList;

/**
 * A course language with its levels; active languages sort first, then by title.
 */
public class Language implements Comparable<Language> {
    private final Long id;
    private final String fluenzId;
    private final String languageName;
    private final String title;
    private final boolean active;
    /**
     * Filled only through addLevel and handed out as is by getLevels, so a caller that changes the
     * returned list changes this language.
     */
    private final ArrayList<Level> levels = new ArrayList<>();

    public Language(Long id, String fluenzId, String languageName, String title, boolean active) {
        this.id = id;
        this.fluenzId = fluenzId;
        this.languageName = languageName;
        this.title = title;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public String getFluenzId() {
        return fluenzId;
    }

    /** The language's name; the title stands in when no name was read. */
    public String getLanguageName() {
        return languageName != null ? languageName : title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    @Override
    public int compareTo(Language other) {
        if (active != other.active) {
            return active ? -1 : 1;
        }
        // String.valueOf makes a null title compare as the text "null" instead of throwing; for
        // example, active "spanish" and active "French" order as French, then spanish.
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
    }
}
