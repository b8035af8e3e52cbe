/*
 * Holds a flashcard drill from JSON: its id, a numeric sequence, a type and the flashcards read
 * from the "exercises" array. The fields are protected, so subclasses and other classes in this
 * package can reach them directly as well as through the accessors.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlashcardDrillParser {

    /**
     * The JSON key is "exercises", but each element is read as an ExerciseFlashcardParser.
     */
    @SerializedName("exercises")
    protected List<ExerciseFlashcardParser> flashcards;

    @SerializedName("id")
    protected String id;

    /**
     * Integer, not int, so a missing sequence key stays null rather than 0; unboxing it while it
     * is null throws a NullPointerException.
     */
    @SerializedName("sequence")
    protected Integer sequence;

    @SerializedName("type")
    protected String type;

    public List<ExerciseFlashcardParser> getFlashcards() {
        return flashcards;
    }

    public String getId() {
        return id;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getType() {
        return type;
    }

    public void setFlashcards(List<ExerciseFlashcardParser> flashcards) {
        this.flashcards = flashcards;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setType(String type) {
        this.type = type;
    }

}
