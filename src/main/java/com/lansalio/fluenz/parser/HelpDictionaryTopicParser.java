/*
 * A help topic made of string key/value pairs read from the JSON "value" object, on top of the
 * inherited type and name. HelpTopicParserAdapter reaches this class by name when a topic's type
 * reads "dictionary" with its first letter capitalised.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class HelpDictionaryTopicParser extends HelpTopicParser {

    /**
     * LinkedHashMap keeps the pairs in JSON order, so iterating over them follows the order the
     * server sent.
     */
    @SerializedName("value")
    private LinkedHashMap<String, String> pairs;

    public HelpDictionaryTopicParser() {
        super();
    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public LinkedHashMap<String, String> getPairs() {
        return pairs;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setPairs(LinkedHashMap<String, String> pairs) {
        this.pairs = pairs;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prints the inherited type and name along with the pairs map.
        return "HelpDictionaryTopicParser{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", pairs='" + pairs + '\'' +
                '}';
    }
}
