/*
 * Translate-audio drill base, shared by DrillFParser, DrillGParser and DrillLParser. It maps the
 * "exercises" JSON array to ExerciseTranslateAudioParser entries, and each subclass only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillTranslateAudioParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ArrayList<ExerciseTranslateAudioParser> exercises;

    @Override
    public String toString() {
        return "DrillFParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
