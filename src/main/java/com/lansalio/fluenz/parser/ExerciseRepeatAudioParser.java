/*
 * Holds one repeat-audio exercise: an audio reference, a sequence, a text and its translation,
 * bound from JSON by Gson. isValid tells callers whether the record carries text, audio and
 * translation. Sequence is not part of that check.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

/**
 * This class represent the object from the server with the exercise
 */
public class ExerciseRepeatAudioParser {

    @SerializedName("audio")
    private String audio;

    @SerializedName("sequence")
    private String sequence;

    @SerializedName("text")
    private String text;

    @SerializedName("translation")
    private String translation;

    public ExerciseRepeatAudioParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getAudio() {
        return audio;
    }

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

    public void setAudio(String audio) {
        this.audio = audio;
    }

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
    // Other methods
    //----------------------------------------------------------------------------------------------

    public boolean isValid() {
        // Returns true only when text, audio and translation are all non-null. An empty string
        // still counts as present, and a null sequence does not make the record invalid. For
        // example, JSON with text and audio but no translation key leaves translation null, so
        // this returns false.
        return text != null && audio != null && translation != null;
    }

    @Override
    public String toString() {
        // Unlike isValid, this prints every field, including sequence; null fields appear as
        // 'null'.
        return "ExerciseParser{" +
                "sequence='" + sequence + '\'' +
                ", text='" + text + '\'' +
                ", translation='" + translation + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}
