/*
 * Base Gson model for help topics. type arrives as a raw string, and HELP_TOPIC_TYPE lists the
 * kinds PLAIN, DICTIONARY and ACCORDEON; the fields are protected for the subclasses.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A help topic; HelpTopicParserAdapter builds the subclass that its type names.
 */
@Getter
public class HelpTopicParser {

    public enum HELP_TOPIC_TYPE { PLAIN, DICTIONARY, ACCORDEON }

    @SerializedName("type")
    protected String type;
    @SerializedName("name")
    protected String name;
}
