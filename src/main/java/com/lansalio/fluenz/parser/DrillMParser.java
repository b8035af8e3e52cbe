/*
 * Drill type "M". It uses the match-text exercise list from DrillMatchParser and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillMParser extends DrillMatchParser {

    @Override
    public String toString() {
        return "DrillMParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
