/*
 * Match drill base, shared by DrillBParser and DrillMParser. It maps the "exercises" JSON array to
 * ExerciseMatchTextParser entries, and the subclasses add only their own toString.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillMatchParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ArrayList<ExerciseMatchTextParser> exercises;

    @Override
    public String toString() {
        return "DrillMatchParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises + '}';
    }

}
