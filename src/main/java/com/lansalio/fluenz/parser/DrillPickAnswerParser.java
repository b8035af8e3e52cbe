/*
 * Pick-answer drill base, shared by DrillJParser and DrillKParser. It maps the "exercises" JSON
 * array to ExercisePickTextParser entries, and the subclasses add only their own toString.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillPickAnswerParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ArrayList<ExercisePickTextParser> exercises;

    @Override
    public String toString() {
        return "DrillKParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
