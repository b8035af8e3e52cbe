/*
 * Gson subclass that adds the topic's text, read from the JSON key value.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A help topic of plain text.
 */
@Getter
public class HelpPlainTopicParser extends HelpTopicParser {
    @SerializedName("value")
    private String text;
}
