/*
 * Translate-text drill base, shared by DrillDParser and DrillEParser. It maps the "exercises" JSON
 * array to ExerciseTranslateTextParser entries, and each subclass only overrides toString.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillTranslateTextParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ArrayList<ExerciseTranslateTextParser> exercises;

    @Override
    public String toString() {
        return "DrillEParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
