/*
 * Drill type "W". It is a video drill that uses the inherited file field and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillWParser extends DrillVideoParser {

    @Override
    public String toString() {
        return "DrillWParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", file='" + file + '\'' +
               '}';
    }

}
