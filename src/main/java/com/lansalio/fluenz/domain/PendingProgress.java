/*
 * Collects exercise results in the order they are added, each as an id, a result and a timestamp;
 * Gson serialises the list under the key "exercises" and each entry under the keys "id", "result"
 * and "timestamp".
 */
package com.lansalio.fluenz.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of answers waiting to be sent; it travels to the server as JSON.
 */
public class PendingProgress {

    @SerializedName("exercises")
    private final List<ProgressData> exercises = new ArrayList<>();

    public void addExercise(String exerciseId, String result, Long timestamp) {
        exercises.add(new ProgressData(exerciseId, result, timestamp));
    }

    public List<ProgressData> getExercises() {
        // Returns the live list, so changes to it change what is serialised.
        return exercises;
    }

    public static class ProgressData {
        @SerializedName("id")
        private final String exerciseId;
        @SerializedName("result")
        private final String result;
        @SerializedName("timestamp")
        private final Long timestamp;

        /**
         * Package-private, so outside this package entries come only through addExercise.
         */
        ProgressData(String exerciseId, String result, Long timestamp) {
            this.exerciseId = exerciseId;
            this.result = result;
            this.timestamp = timestamp;
        }

        public String getExerciseId() {
            return exerciseId;
        }

        public String getResult() {
            return result;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }
}
