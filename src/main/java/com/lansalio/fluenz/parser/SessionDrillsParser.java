/*
 * Carries a session's drills response: the session id, sequence and type, its list of drills, and
 * an error list with an optional message. Errors use two positions, read by getErrorCode and
 * getErrorMessage, and each returns null when its position is missing.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionDrillsParser {

    @SerializedName("drills")
    private ArrayList<DrillParser> drills;

    @SerializedName("error")
    private ArrayList<String> error;

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    @SerializedName("sequence")
    private Integer sequence;

    @SerializedName("type")
    private String type;

    public SessionDrillsParser() {
    }

    public ArrayList<DrillParser> getDrills() {
        return drills;
    }

    public ArrayList<String> getError() {
        return error;
    }

    /**
     * First error entry, or null when the list is null or empty; ["-50", "text"] gives "-50".
     */
    public String getErrorCode() {
        return (this.error != null && this.error.size() > 0) ? this.error.get(0) : null;
    }

    /**
     * Needs a size of at least two; ["-50"] gives null here, though getErrorCode returns "-50".
     */
    public String getErrorMessage() {
        return (this.error != null && this.error.size() > 1) ? this.error.get(1) : null;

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

    public void setDrills(ArrayList<DrillParser> drills) {
        this.drills = drills;
    }

    public void setError(ArrayList<String> error) {
        this.error = error;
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

    /**
     * Prints the drills list through its own toString but leaves out the error list and the
     * message.
     */
    @Override
    public String toString() {
        return "NORMAL{" +
                "id='" + id + '\'' +
                ", sequence=" + sequence +
                ", type='" + type + '\'' +
                ", drills=" + drills +
                '}';
    }
}
