/*
 * Repeat-audio drill base, shared by DrillAParser and DrillNParser. It holds the
 * ExerciseRepeatAudioParser list and can prune it down to the entries that report themselves
 * valid.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class DrillRepeatParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ArrayList<ExerciseRepeatAudioParser> exercises;

    /**
     * Keeps only the exercises whose isValid() is true, in their original order; for example,
     * [valid, invalid, valid] becomes a two-item list. exercises must be non-null. A new list
     * replaces the field, so any reference obtained earlier through getExercises still holds the
     * unfiltered list.
     */
    public void clearInvalid() {
        ArrayList<ExerciseRepeatAudioParser> validExercises = new ArrayList<>();
        for (ExerciseRepeatAudioParser exercise : exercises)
        if (exercise.isValid())
            validExercises.add(exercise);
        exercises = validExercises;
    }

    @Override
    public String toString() {
        return "DrillAParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
