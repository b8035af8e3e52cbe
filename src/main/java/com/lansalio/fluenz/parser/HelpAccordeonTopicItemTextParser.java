/*
 * Gson model whose list stays null when the reply has no hints key, so callers should check before
 * iterating.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;

/**
 * The hints that an accordion help item unfolds to.
 */
@Getter
public class HelpAccordeonTopicItemTextParser {
    @SerializedName("hints")
    private ArrayList<String> hints;
}
