/*
 * Gson model with getters and setters, so code can build an answer record as well as read one.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * One answer of the user to an exercise.
 */
@Getter
@Setter
public class FluenzExerciseProgressParser {
    @SerializedName("id")
    private String id;
    @SerializedName("result")
    private String result;
}
