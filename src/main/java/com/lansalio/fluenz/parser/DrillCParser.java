/*
 * Drill type "C", selected by DrillParserAdapter when "type" is "C". It maps "exercises" to a list
 * of choose-image exercises, and toString prints the inherited id, sequence and type.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillCParser extends DrillParser {

    /**
     * Null when the JSON has no "exercises" key.
     */
    @Getter
    @Setter
    @SerializedName("exercises")
    private ArrayList<ExerciseChooseImageParser> exercises;

    @Override
    public String toString() {
        return "DrillCParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
