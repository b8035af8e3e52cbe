/*
 * Gson model of design settings: a background picture rotation value and per-drill configuration
 * entries keyed by the JSON object keys under "drills".
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

import lombok.Getter;
import lombok.Setter;

public class DesignConfigurationParser {

    @Getter
    @Setter
    @SerializedName("backgroundPicturesRotation")
    private Integer backgroundPicturesRotation;
    /**
     * A LinkedHashMap keeps the entries in the order they appear in the JSON object, so iterating
     * over it follows the document order.
     */
    @Getter
    @Setter
    @SerializedName("drills")
    private LinkedHashMap<String, DrillConfigurationParser> drillConfigurationParsers;

    @Override
    public String toString() {
        return "DesignConfigurationParser{" +
                "backgroundPicturesRotation=" + backgroundPicturesRotation +
                ", drillConfigurationParsers=" + drillConfigurationParsers +
                '}';
    }
}
