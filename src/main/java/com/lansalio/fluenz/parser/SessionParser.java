/*
 * Carries one session parsed from JSON and turns it into a ContentValues row with session_* column
 * names for storage. getContentValues needs sequence, trial and downloadableTrial to be set,
 * because it unboxes them; the level id is optional and is stored only when given.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SessionParser {

    @SerializedName("content")
    private String[] contents;

    /**
     * Read from the "downloadable" key and stored under session_downloadable_trial.
     */
    @SerializedName("downloadable")
    private Boolean downloadableTrial;

    @SerializedName("id")
    private String id;

    @SerializedName("sequence")
    private Integer sequence;

    @SerializedName("title")
    private String title;

    @SerializedName("trial")
    private Boolean trial;

    @SerializedName("version")
    private String version;

    @SerializedName("zip")
    private String zip;

    public SessionParser() {
    }

    /**
     * Booleans become 1 or 0 and the content array becomes a single string, so the row holds only
     * numbers and strings. With levelId null the session_level_id key is left out rather than set
     * to null.
     */
    public ContentValues getContentValues (Long levelId) {
        ContentValues values = new ContentValues();

        values.put("session_fluenz_id", this.id);
        values.put("session_title", this.title);
        // Widens the Integer sequence to a Long before storing it; a sequence of 3 is stored as
        // 3L.
        values.put("session_sequence", Long.valueOf(this.sequence.intValue()));
        values.put("session_version", this.version);

        if (levelId != null) {
            values.put("session_level_id", levelId);
        }

        values.put("session_zip", this.zip);
        // Passes the content array, with "|" as the separator argument, to
        // DroidUtil.toLinearString, and stores its result as one string.
        values.put("session_content", DroidUtil.toLinearString(this.contents, "|"));
        // trial true is stored as 1 and false as 0; a null trial or downloadableTrial throws
        // NullPointerException on booleanValue.
        values.put("session_trial", this.trial.booleanValue() ? 1 : 0);
        values.put("session_downloadable_trial", this.downloadableTrial.booleanValue() ? 1 : 0);

        return values;
    }


    public String[] getContents() {
        return contents;
    }

    public Boolean getDownloadableTrial() {
        return downloadableTrial;
    }

    public String getId() {
        return id;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getTrial() {
        return trial;
    }

    public String getVersion() {
        return version;
    }

    public String getZip() {
        return zip;
    }

    public void setContents(String[] contents) {
        this.contents = contents;
    }

    public void setDownloadableTrial(Boolean downloadableTrial) {
        this.downloadableTrial = downloadableTrial;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrial(Boolean trial) {
        this.trial = trial;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Uses Arrays.toString so the contents print as their elements instead of an array identity.
     */
    @Override
    public String toString() {
        return "SessionParser{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", sequence=" + sequence +
                ", version='" + version + '\'' +
                ", trial='" + trial + '\'' +
                ", downloadableTrial='" + downloadableTrial + '\'' +
                ", contents=" + Arrays.toString(contents) +
                ", zip='" + zip + '\'' +
                '}';
    }
}
