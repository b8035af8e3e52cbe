/*
 * Carries a flashcard session response: id, sequence, type, a list of flashcard drills, a message
 * and an error list. The two checks compare the first error entry with fixed codes, and both are
 * false whenever the list is null or empty.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionFlashcardParser {

    @SerializedName("drills")
    protected List<FlashcardDrillParser> flashcardsDrills;

    @SerializedName("error")
    protected List<String> error;

    @SerializedName("id")
    protected String id;

    /**
     * Has no SerializedName, so Gson maps it by its field name.
     */
    protected String message;

    @SerializedName("sequence")
    protected Integer sequence;

    @SerializedName("type")
    protected String type;

    public List<String> getError() {
        return error;
    }

    public List<FlashcardDrillParser> getFlashcardsDrills() {
        return flashcardsDrills;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for a first entry of "-30"; ["-30", "text"] is true, while ["-50"] is false here
     * and true in isMaintenance.
     */
    public boolean isAuthError() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-30");
    }

    public boolean isMaintenance() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-50");
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public void setFlashcardsDrills(List<FlashcardDrillParser> flashcardsDrills) {
        this.flashcardsDrills = flashcardsDrills;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setType(String type) {
        this.type = type;
    }
}
