/*
 * Maps a JSON object whose keys are "1" and "2" onto two SpeakerParser fields; either field is
 * null when its key is absent.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

public class SpeakersParser {

    /**
     * Numeric keys cannot be Java field names, so SerializedName supplies them.
     */
    @SerializedName("1")
    private SpeakerParser speaker1;

    @SerializedName("2")
    private SpeakerParser speaker2;

    public SpeakersParser() {
    }

    public SpeakerParser getSpeaker1() {
        return speaker1;
    }

    public SpeakerParser getSpeaker2() {
        return speaker2;
    }

    public void setSpeaker1(SpeakerParser speaker1) {
        this.speaker1 = speaker1;
    }

    public void setSpeaker2(SpeakerParser speaker2) {
        this.speaker2 = speaker2;
    }

    @Override
    public String toString() {
        return "SpeakersParser{" +
                "speaker1=" + speaker1 +
                ", speaker2=" + speaker2 +
                '}';
    }
}
