/*
 * Holds one flashcard exercise as read by Gson: an audio reference, a sequence, a list of texts
 * and a translation. The first three are tied to JSON keys by @SerializedName, and translation is
 * bound by its field name.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represent the object from the server with the flashcard
 */
public class ExerciseFlashcardParser {

    @SerializedName("audio")
    private String audio;

    @SerializedName("sequence")
    private String sequence;

    /**
     * The JSON key is the singular "text" but its value is an array, which Gson reads into this
     * list of strings.
     */
    @SerializedName("text")
    private ArrayList<String> texts;

    private String translation;

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getAudio() {
        return audio;
    }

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

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTexts(ArrayList<String> texts) {
        this.texts = texts;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

}
