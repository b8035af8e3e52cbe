/*
 * Gson model that maps exercise ids to progress records under the "exerciseAnswers" key. Gson
 * turns the JSON object's string keys into Long map keys.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

public class ExerciseAnswersParser {

    /**
     * It starts as an empty map, so code that adds answers does not need a null check on a newly
     * constructed instance.
     */
    @Getter
    @Setter
    @SerializedName("exerciseAnswers")
    private HashMap<Long, FluenzExerciseProgressParser> exerciseAnswers = new HashMap<>();

    @Override
    public String toString() {
        return "ExerciseAnswersParser{" +
                "exerciseAnswers=" + exerciseAnswers +
                '}';
    }
}
