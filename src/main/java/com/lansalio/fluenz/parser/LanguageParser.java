/*
 * Holds one language from the server: an id, a language name, a title, an active flag and its list
 * of levels. getContentValues maps the scalar fields to the column names of a language row. The
 * levels are not part of that row.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageParser {

    @SerializedName("id")
    private String id;

    @SerializedName("language")
    private String language;

    @SerializedName("title")
    private String title;

    /**
     * A primitive boolean, so a missing key leaves it false.
     */
    @SerializedName("active")
    private boolean active;

    /**
     * Each level is a LevelParser, and the list keeps the JSON order.
     */
    @SerializedName("levels")
    private ArrayList<LevelParser> levels;

    public LanguageParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------


    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<LevelParser> getLevels() {
        return levels;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Whether the user owns the language, as the server sent it.
     */
    public boolean isActive() {
        return active;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevels(ArrayList<LevelParser> levels) {
        this.levels = levels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //----------------------------------------------------------------------------------------------
    // Database methods
    //----------------------------------------------------------------------------------------------

    /**
     * Create the Content Values object to store
     *
     * @return content values to store in DB
     */
    public ContentValues getContentValues() {

        // Keys are the column names of the language row; the server id goes to language_fluenz_id
        // and language goes to language_name.
        ContentValues languageContentValues = new ContentValues();

        languageContentValues.put("language_fluenz_id", id);
        languageContentValues.put("language_name", language);
        languageContentValues.put("language_title", title);
        // Written as an integer, 1 when active and 0 otherwise, so the column holds a number
        // rather than a boolean.
        languageContentValues.put("language_active", active ? 1 : 0);

        return languageContentValues;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // levels is printed through the toString of each LevelParser in the list.
        return "LanguageParser{" +
                "id='" + id + '\'' +
                ", language='" + language + '\'' +
                ", title='" + title + '\'' +
                ", active=" + active +
                ", levels=" + levels +
                '}';
    }
}
