/*
 * Drill type "Z". It is a video drill that uses the inherited file field and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillZParser extends DrillVideoParser {

    @Override
    public String toString() {
        return "DrillZParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", file='" + file + '\'' +
               '}';
    }

}
