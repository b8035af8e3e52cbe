/*
 * Holds one translate-text exercise: a sequence, a translation and a list of texts that Gson reads
 * from the JSON "text" array. There is no validity check, so callers see any null directly through
 * the getters. toString copes with a null list.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class represent the object from the server with the exercise
 */
public class ExerciseTranslateTextParser {

    @SerializedName("sequence")
    private String sequence;

    /**
     * The singular key "text" carries an array of strings.
     */
    @SerializedName("text")
    private ArrayList<String> texts;

    @SerializedName("translation")
    private String translation;

    public ExerciseTranslateTextParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getSequence() {
        return sequence;
    }

    public ArrayList<String> getTexts() {
        return texts;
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

    public void setTexts(ArrayList<String> texts) {
        this.texts = texts;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Arrays.toString(null) returns "null", so a missing list prints as texts='null' instead
        // of throwing; a list with two entries prints as texts='[a, b]'.
        return "ExerciseParser{" +
                "sequence='" + sequence + '\'' +
                ", translation='" + translation + '\'' +
                ", texts='" + Arrays.toString(texts == null ? null : texts.toArray(new String[texts.size()])) + '\'' +
                '}';
    }

}
