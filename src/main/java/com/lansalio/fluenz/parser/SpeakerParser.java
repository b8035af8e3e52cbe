/*
 * Gson model with getters only; both fields stay null when the reply leaves them out.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A speaker of a dialogue: the name that its lines carry and the picture shown beside them.
 */
@Getter
public class SpeakerParser {
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
}
