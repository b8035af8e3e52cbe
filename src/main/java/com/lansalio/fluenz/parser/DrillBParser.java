/*
 * Drill type "B". It uses the match-text exercise list from DrillMatchParser and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillBParser extends DrillMatchParser {

    @Override
    public String toString() {
        return "DrillBParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
