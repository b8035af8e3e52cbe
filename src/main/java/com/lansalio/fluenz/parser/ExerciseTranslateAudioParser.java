/*
 * Holds one translate-audio exercise: an audio reference, a sequence and a list of texts taken
 * from the JSON "text" array. isValid checks that texts and audio are present. Both isValid and
 * toString write a debug log line under the tag TRACK each time they run.
 */
package com.lansalio.fluenz.parser;

import com.lansalio.android.commons.log.DLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class represent the object from the server with the exercise
 */
public class ExerciseTranslateAudioParser {

    @SerializedName("audio")
    private String audio;

    @SerializedName("sequence")
    private String sequence;

    /**
     * The JSON key "text" holds an array, which is read into this list.
     */
    @SerializedName("text")
    private ArrayList<String> texts;

    public ExerciseTranslateAudioParser() {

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

    public ArrayList<String> getTexts() {
        return texts;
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

    //----------------------------------------------------------------------------------------------
    // Other methods
    //----------------------------------------------------------------------------------------------

    public boolean isValid() {

        // Logs the sequence next to the same condition the return computes, so the log shows which
        // sequence passed or failed.
        DLog.d("TRACK", "valid or not " + this.sequence + " " + (this.texts != null && this.audio != null));

        // An empty texts list still passes the check; only a null texts or a null audio fails it,
        // and sequence is not checked.
        return texts != null && audio != null;
    }

    @Override
    public String toString() {

        // Any call to toString, including implicit ones from string concatenation, also writes
        // this log line as a side effect.
        DLog.d("TRACK", "Seq: " + sequence + " audio" + audio);

        // The texts list is converted to an array for Arrays.toString, giving for example
        // texts='[hola, adiós]'. When texts is null, the fixed literal is used instead, so no
        // method is called on null.
        return "ExerciseParser{" +
                "sequence='" + sequence + '\'' +
                ", audio='" + audio + '\'' +

                (texts != null ? ", texts='" + Arrays.toString(texts.toArray(new String[texts.size()])) + '\'' :
                ", texts=null'") +
                '}';
    }
}
