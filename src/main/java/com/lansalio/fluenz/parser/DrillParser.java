/*
 * Gson base fields shared by every drill kind. They are protected so that the typed subclasses
 * carrying the exercises inherit them and expose them through the same getters.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A drill of a session. DrillParserAdapter reads its "type" and builds the Drill&lt;type&gt;Parser
 * subclass that holds the drill's exercises.
 */
@Getter
public class DrillParser {
    @SerializedName("id")
    protected String id;
    @SerializedName("sequence")
    protected Integer sequence;
    @SerializedName("type")
    protected String type;
    @SerializedName("file")
    protected String file;
}
