/*
 * Conversation drill base, extended by DrillH1Parser and DrillXParser. Unlike the other drills,
 * "exercises" maps to a single ExerciseConversationParser object rather than a list.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class DrillConversationParser extends DrillParser {

    @Getter
    @Setter
    @SerializedName("exercises")
    protected ExerciseConversationParser exercises;

    @Override
    public String toString() {
        return "DrillH1Parser{" + "id='" + id + '\'' +
                ", sequence=" + sequence + ", type='" + type + '\'' + ", exercises=" + exercises + '}';
    }

}
