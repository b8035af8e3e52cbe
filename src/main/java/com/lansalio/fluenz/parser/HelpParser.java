/*
 * Holds a help response: an ordered map of topics, an optional error array and message, and a
 * separate list of topic keys giving an order. When HelpTopicParserAdapter reads the topics, each
 * value becomes the HelpTopicParser subclass named by its type field. getContentValues builds a
 * database row from an id, the raw JSON and a timestamp. The error helpers read the error array by
 * position.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class HelpParser {

    /**
     * This field has no annotation, so Gson binds the key "helpTopics" by field name;
     * LinkedHashMap keeps the topics in JSON order.
     */
    private LinkedHashMap<String, HelpTopicParser> helpTopics;

    @SerializedName("error")
    private ArrayList<String> error;

    @SerializedName("message")
    private String message;

    /**
     * Held apart from helpTopics, so this list and the map keys can differ; nothing in this class
     * keeps the two in step.
     */
    private ArrayList<String> helpTopicKeysOrder;

    public HelpParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public ArrayList<String> getError() {
        return error;
    }

    public ArrayList<String> getHelpTopicKeysOrder() {
        return helpTopicKeysOrder;
    }

    public LinkedHashMap<String, HelpTopicParser> getHelpTopics() {
        return helpTopics;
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

    public void setHelpTopicKeysOrder(ArrayList<String> helpTopicKeysOrder) {
        this.helpTopicKeysOrder = helpTopicKeysOrder;
    }

    public void setHelpTopics(LinkedHashMap<String, HelpTopicParser> helpTopics) {
        this.helpTopics = helpTopics;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    //----------------------------------------------------------------------------------------------
    // Database methods
    //----------------------------------------------------------------------------------------------

    public ContentValues getContentValues(String helpId, String helpJson, Long timestamp) {

        // Stores the arguments, not the parsed fields; a null timestamp throws when it is unboxed
        // for new Date.
        ContentValues values = new ContentValues();

        values.put("help_level_id", helpId);
        values.put("help_json", helpJson);
        values.put("help_timestamp", DroidUtil.getSQLDate(new Date(timestamp)));

        return values;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prints topics, error and message, but not helpTopicKeysOrder.
        return "HelpParser{" +
                "helpTopics=" + helpTopics +
                ", error=" + error +
                ", message='" + message + '\'' +
                '}';
    }

    public String getErrorCode() {
        // The first element is the code; a null or empty array gives null.
        if ((error != null) && (error.size() > 0)) {
            return error.get(0);
        }
        return null;
    }

    public String getErrorMessage() {
        // The second element is the message text; for example, ["5", "Not found"] gives "Not
        // found", and a one-element array gives null.
        if ((error != null) && (error.size() > 1)) {
            return error.get(1);
        }
        return null;
    }
}
