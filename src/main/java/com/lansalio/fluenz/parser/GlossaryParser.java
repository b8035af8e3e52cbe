/*
 * Holds a glossary response: an optional error array, an optional message and a map from keys to
 * lists of words. getContentValues turns an id, the raw JSON text and a timestamp into a row for a
 * local table, so the stored copy is that JSON rather than these fields. getErrorCode and
 * getErrorMessage read the error array by position, the code first and the message second.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This Class represent the object from the server with the glossary
 */
public class GlossaryParser {

    @SerializedName("error")
    private ArrayList<String> error;

    /**
     * This field has no annotation, so Gson binds the key "glossary" by field name; each key maps
     * to a list of WordParser entries.
     */
    private HashMap<String, ArrayList<WordParser>> glossary;

    @SerializedName("message")
    private String message;

    public GlossaryParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public ArrayList<String> getError() {
        return error;
    }

    public HashMap<String, ArrayList<WordParser>> getGlossary() {
        return glossary;
    }

    public String getMessage() {
        return message;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setError(ArrayList<String> error) {
        this.error = error;
    }

    public void setGlossary(HashMap<String, ArrayList<WordParser>> glossary) {
        this.glossary = glossary;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    //----------------------------------------------------------------------------------------------
    // Database methods
    //----------------------------------------------------------------------------------------------

    public ContentValues getContentValues(String glossaryId, String glossaryJson, Long timestamp) {

        // The parsed fields are not used; only the three arguments are stored. The timestamp is
        // milliseconds since the epoch, as new Date(long) expects, and it passes through
        // DroidUtil.getSQLDate before it is stored. A null timestamp throws when it is unboxed.
        ContentValues values = new ContentValues();

        values.put("glossary_level_id", glossaryId);
        values.put("glossary_json", glossaryJson);
        values.put("glossary_timestamp", DroidUtil.getSQLDate(new Date(timestamp)));

        return values;
    }

    //----------------------------------------------------------------------------------------------
    // Useful methods
    //----------------------------------------------------------------------------------------------

    public String getErrorCode() {
        // Index 0 holds the code; for example, ["12", "text"] gives "12", and a null or empty
        // array gives null.
        if ((error != null) && (error.size() > 0)) {
            return error.get(0);
        }
        return null;
    }

    public String getErrorMessage() {
        // Needs at least two elements, so an array that holds only a code returns null here while
        // getErrorCode still returns that code.
        if ((error != null) && (error.size() > 1)) {
            return error.get(1);
        }
        return null;
    }


    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prints only the glossary map, leaving out error and message.
        return "GlossaryParser{" +
                "glossary=" + glossary +
                '}';
    }
}
