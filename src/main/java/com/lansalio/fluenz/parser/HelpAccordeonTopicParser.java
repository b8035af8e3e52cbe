/*
 * A help topic of the Accordeon kind, which adds an ordered map of items to the type and name it
 * inherits from HelpTopicParser. HelpTopicParserAdapter fills items itself after reading the
 * topic: it drops some keys, renames others and then calls setItems.
 */
package com.lansalio.fluenz.parser;

import java.util.LinkedHashMap;

public class HelpAccordeonTopicParser extends HelpTopicParser {

    /**
     * LinkedHashMap keeps item keys in the order the adapter inserted them, which is the JSON
     * order with H renamed in place to H1.
     */
    private LinkedHashMap<String, HelpAccordeonTopicItemParser> items;

    public HelpAccordeonTopicParser() {
        super();
    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public LinkedHashMap<String, HelpAccordeonTopicItemParser> getItems() {
        return items;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setItems(LinkedHashMap<String, HelpAccordeonTopicItemParser> items) {
        this.items = items;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Shows type and name from the superclass together with the item map.
        return "HelpTopicParser{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", items='" + items + '\'' +
                '}';
    }
}
