/*
 * Gson model for one choose-image exercise: the prompt text, the correct image and a list of other
 * images, which are presumably distractors. It is used as the element type of DrillCParser's
 * exercise list.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

public class ExerciseChooseImageParser {

    /**
     * Kept as a String here, as it is in the JSON, rather than as a number.
     */
    @Getter
    @Setter
    @SerializedName("sequence")
    private String sequence;
    @Getter
    @Setter
    @SerializedName("text")
    private String text;
    @Getter
    @Setter
    @SerializedName("answer_image")
    private String answerImage;
    @Getter
    @Setter
    @SerializedName("other_images")
    private ArrayList<String> otherImages;

    /**
     * Prints otherImages by copying it into an array, so otherImages must be non-null, or this
     * method throws.
     */
    @Override
    public String toString() {
        return "ExerciseParser{" +
               "sequence='" + sequence + '\'' +
               ", text=" + text +
               ", answerImage='" + answerImage + '\'' +
               ", otherImages=" + Arrays.toString(otherImages.toArray(new String[otherImages.size()])) +
               '}';
    }

}
