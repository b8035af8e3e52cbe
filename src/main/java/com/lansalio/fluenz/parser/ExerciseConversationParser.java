/*
 * Holds a conversation exercise as Gson reads it from server JSON: a background string, the
 * ordered lines and the speakers. Gson creates it through the empty constructor and fills the
 * fields by reflection. Callers read the fields back through the getters, and the setters let code
 * build or patch one by hand.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represent the object from the server with the conversation
 */
public class ExerciseConversationParser {

    @SerializedName("background")
    private String background;

    /**
     * An ArrayList keeps the JSON array order, so the order of this list is the order of the
     * conversation lines; the field stays null when the key is absent.
     */
    @SerializedName("lines")
    private ArrayList<LineParser> lines;

    @SerializedName("speakers")
    private SpeakersParser speakers;

    /**
     * Empty constructor that Gson can use; every field stays null until deserialization or a
     * setter fills it.
     */
    public ExerciseConversationParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getBackground() {
        return background;
    }

    public ArrayList<LineParser> getLines() {
        return lines;
    }

    public SpeakersParser getSpeakers() {
        return speakers;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setBackground(String background) {
        this.background = background;
    }

    public void setLines(ArrayList<LineParser> lines) {
        this.lines = lines;
    }

    public void setSpeakers(SpeakersParser speakers) {
        this.speakers = speakers;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The speakers and lines parts come from the toString of SpeakersParser and of each
        // LineParser in the list.
        return "ExerciseParser{" +
                "background='" + background + '\'' +
                ", speakers=" + speakers +
                ", lines=" + lines +
                '}';
    }

}
