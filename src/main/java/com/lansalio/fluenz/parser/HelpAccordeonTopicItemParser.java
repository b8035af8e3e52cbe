/*
 * Holds one item of an Accordeon help topic: a name and a nested text object, both read by Gson.
 * HelpTopicParserAdapter reads a map of these items from the keys of an Accordeon topic object
 * that remain after type and name are removed.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

public class HelpAccordeonTopicItemParser {

    @SerializedName("name")
    private String name;

    /**
     * text is a HelpAccordeonTopicItemTextParser object, not a string, so the JSON "text" value is
     * read as an object.
     */
    @SerializedName("text")
    private HelpAccordeonTopicItemTextParser text;

    public HelpAccordeonTopicItemParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getName() {
        return name;
    }

    public HelpAccordeonTopicItemTextParser getText() {
        return text;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setName(String name) {
        this.name = name;
    }

    public void setText(HelpAccordeonTopicItemTextParser text) {
        this.text = text;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // text is placed between quotes even though it is an object, so its own toString output
        // appears inside them.
        return "HelpTopicParser{" +
                "name='" + name + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
