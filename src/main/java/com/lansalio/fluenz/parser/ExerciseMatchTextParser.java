/*
 * Holds one match-text exercise from the server: a sequence, a text and its translation, all plain
 * strings bound by Gson. Gson creates it through the empty constructor and sets the three fields
 * by reflection. The getters and setters only read and write those fields, with no checks or
 * conversions.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

/**
 * This class represent the object from the server with the exercise
 */
public class ExerciseMatchTextParser {

    /**
     * The sequence stays a String exactly as the JSON gives it, so comparing two values compares
     * text, for example "10" sorts before "2".
     */
    @SerializedName("sequence")
    private String sequence;

    @SerializedName("text")
    private String text;

    @SerializedName("translation")
    private String translation;

    public ExerciseMatchTextParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getSequence() {
        return sequence;
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null field prints as 'null' inside
        // the quotes.
        return "ExerciseParser{" +
                "sequence='" + sequence + '\'' +
                ", text='" + text + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }

}
